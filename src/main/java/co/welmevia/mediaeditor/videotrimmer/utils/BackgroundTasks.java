package co.welmevia.mediaeditor.videotrimmer.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the main thread, one after another, each after its own delay.
 */
public class BackgroundTasks {

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "video-trimmer");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(final BackgroundTask task) {
        EXECUTOR.schedule(() -> {
            try {
                task.doInBackground();
            } catch (Throwable t) {
                timber.log.Timber.e(t);
            }
        }, task.delayMs, TimeUnit.MILLISECONDS);
    }

    public abstract static class BackgroundTask {
        final long delayMs;

        /** id and serial name the task; all tasks share one thread, so they run in order anyway. */
        public BackgroundTask(String id, long delayMs, String serial) {
            this.delayMs = delayMs;
        }

        public abstract void doInBackground();
    }
}
