/*
 * Receives start, resume, pause, stop and destroy notifications forwarded by BaseActivity and
 * BaseFragment.
 */
package app.ui.base;

public interface LifecycleListener {
    void onStarted();
    void onResumed();
    void onPaused();
    void onStopped();
    void onDestroyed();
}
