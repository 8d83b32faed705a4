/*
 * Runs work on a new daemon HandlerThread for each call, either at once or after a delay. Each
 * call creates its own thread and looper, so tasks from separate calls run concurrently rather
 * than in one queue.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundRunner {

    public static void runInThread(String threadName, Runnable runnable) {
        final HandlerThread handlerThread = new HandlerThread(threadName);
        handlerThread.setDaemon(true);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(runnable);
        // Posted after the task, so the looper runs the task first and only then quits the thread.
        handler.post(new Runnable() { @Override public void run() { handlerThread.quit(); } });
    }

    public static void runDelayed(String threadName, Runnable runnable, long delay) {
        HandlerThread handlerThread = new HandlerThread(threadName);
        handlerThread.setDaemon(true);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.postDelayed(runnable, delay);
    }
}
