/*
 * Callback through which each check reports a pass, or a failure kind with a message.
 */
package app.fileid;

public interface CheckListener {
    public void onCheckFailed(CheckKind kind,String message);
    public void onCheckPassed();
}
