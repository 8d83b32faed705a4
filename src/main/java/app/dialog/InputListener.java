/*
 * Callback for a two-text dialog: confirm with both texts, or cancel.
 */
package app.dialog;

public interface InputListener {
    void onCancel();
    void onConfirm(String first, String second);
}
