/*
 * Static helpers that send breadcrumb messages and caught throwables to Firebase Crashlytics.
 */
package app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashReporter {

    /**
     * Joins tag and message with a colon, e.g. tag "Feed" and msg "loaded" are logged as
     * "Feed:loaded".
     */
    public static void log2(int logLevel, String tag, String msg) {
        FirebaseCrashlytics.getInstance().log(tag + ":" + msg);
    }

    public static void logException(Throwable exeption) {
        FirebaseCrashlytics.getInstance().recordException(exeption);
    }

    public static void logThrowable(Throwable exeption) {
        FirebaseCrashlytics.getInstance().recordException(exeption);
    }

}
