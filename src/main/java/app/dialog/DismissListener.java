/*
 * Callback asked to close a dialog once a button click is handled.
 */
package app.dialog;

public interface DismissListener {
    void dismiss();
}
