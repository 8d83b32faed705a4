/*
 * Two-way callback for a dialog: the user cancelled or chose to continue.
 */
package app.dialog;

public interface ChoiceListener {
    void onCancel();
    void onContinue();
}
