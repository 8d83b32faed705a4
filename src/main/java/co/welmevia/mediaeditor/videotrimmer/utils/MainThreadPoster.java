package co.welmevia.mediaeditor.videotrimmer.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts a Runnable to the main thread after a delay in milliseconds.
 */
public class MainThreadPoster {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(String id, Runnable runnable, long delayMs) {
        HANDLER.postDelayed(runnable, delayMs);
    }
}
