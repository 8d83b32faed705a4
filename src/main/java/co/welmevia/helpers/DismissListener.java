package co.welmevia.helpers;

/**
 *
 * Callback invoked when a view has been dismissed.
 *
 * */
public interface DismissListener {
    /**
     * Called after the dismiss animation has moved the view off screen.
     */
    void onDismiss();
}
