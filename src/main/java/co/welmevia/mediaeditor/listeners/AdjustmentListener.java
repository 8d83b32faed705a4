package co.welmevia.mediaeditor.listeners;

/**
 * Callbacks for a single adjustment drag: start, then brightness, saturation or contrast values
 * with a from-user flag, then end.
 */
public interface AdjustmentListener {

    void onAdjustmentStart();

    void onBrightnessChanged(int brightness, boolean fromUser);

    void onSaturationChanged(float saturation, boolean fromUser);

    void onContrastChanged(float contrast, boolean fromUser);

    void onAdjustmentEnd();
}
