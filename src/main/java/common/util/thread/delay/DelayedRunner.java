package common.util.thread.delay;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread after a delay in milliseconds.
 */
public class DelayedRunner {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    public void runDelayed(Runnable runnable, long delayMs) {
        postDelayed(runnable, delayMs);
    }

    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
