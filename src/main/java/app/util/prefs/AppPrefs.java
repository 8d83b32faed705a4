/*
 * Reads and writes one-time flags and small app values in the "wa_config_prefs_permanent" file
 * through PrefsHelper. Flags default to false, except the first-open flag, which defaults to true.
 * Most setters only write true; the coachmark skipped and showed flags also have reset methods
 * that write false. ConfigPrefs.clearAll clears only its own file, so values here survive it.
 */
package app.util.prefs;

import android.content.Context;

import app.model4.CurrencyRate;

import java.util.List;

public class AppPrefs {
    private static final String KEY_FIRST_OPEN = "firstOpen";
    private static final String KEY_COACHMARK_SHOWED = "iscoachmarkshowed";
    private static final String KEY_COACHMARK_SKIPPED = "iscoachmarkskipped";
    private static final String KEY_COACHMARK_STARTED = "coachmarkstarted";
    private static final String KEY_COACHMARK_TIMELINE_WATCHED = "iscoachmarktimelinewatch";
    private static final String KEY_COACHMARK_COMPLETE_DIALOG_SHOWED = "iscoachmarkcompletedialogshow";
    private static final String KEY_GRAPCOIN_DIALOG_SHOWED = "isgrapcoindialogshow";
    private static final String KEY_CURRENCY_RATE = "currencylocal";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_SWIPE_MESSAGE = "swipeMessage";
    private static final String KEY_PINNED_CHALLENGES = "pinnedChallenges";
    private static final String KEY_DEVICE_LANGUAGE = "deviceLanguage";
    /**
     * Every key in this class lives in this file, so changing the name abandons all stored values.
     */
    private static final String PERMANENT_PREFS_NAME = "wa_config_prefs_permanent";
  
 /**
  * Reads true until markFirstOpenDone has run, including on a fresh install.
  */
 public static Boolean isFirstOpen(Context context) {
        return PrefsHelper.getBoolean2(context, PERMANENT_PREFS_NAME, KEY_FIRST_OPEN, true);
    }

    public static void markFirstOpenDone(Context context) {
        PrefsHelper.putBoolean(context, PERMANENT_PREFS_NAME, KEY_FIRST_OPEN, false);
    }

    public static boolean isGrapcoinDialogShown(Context context) {
        return PrefsHelper.getBoolean2(context, PERMANENT_PREFS_NAME, KEY_GRAPCOIN_DIALOG_SHOWED, false);
    }

    public static void setGrapcoinDialogShown(Context context) {
        PrefsHelper.putBoolean(context, PERMANENT_PREFS_NAME, KEY_GRAPCOIN_DIALOG_SHOWED, true);
    }

    public static boolean isCoachmarkCompleteDialogShown(Context context) {
        return PrefsHelper.getBoolean2(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_COMPLETE_DIALOG_SHOWED, false);
    }

    public static void setCoachmarkCompleteDialogShown(Context context) {
        PrefsHelper.putBoolean(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_COMPLETE_DIALOG_SHOWED, true);
    }

    public static boolean isCoachmarkTimelineWatched(Context context) {
        return PrefsHelper.getBoolean2(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_TIMELINE_WATCHED, false);
    }

    public static void setCoachmarkTimelineWatched(Context context) {
        PrefsHelper.putBoolean(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_TIMELINE_WATCHED, true);
    }

    public static boolean isCoachmarkStarted(Context context) {
        return PrefsHelper.getBoolean2(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_STARTED, false);
    }

    public static void setCoachmarkStarted(Context context) {
        PrefsHelper.putBoolean(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_STARTED, true);
    }

    public static boolean isCoachmarkSkipped(Context context) {
        return PrefsHelper.getBoolean2(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_SKIPPED, false);
    }

    public static void setCoachmarkSkipped(Context context) {
        PrefsHelper.putBoolean(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_SKIPPED, true);
    }

    /**
     * Writes false, so isCoachmarkSkipped reads as if the coachmark was never skipped.
     */
    public static void resetCoachmarkSkipped(Context context) {
        PrefsHelper.putBoolean(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_SKIPPED, false);
    }

    /**
     * Stored as a JSON array through AppUtils.createGson. Passing null stores the text "null",
     * which reads back as null.
     */
    public static void setPinnedChallenges(List<Integer> v, Context context) {
        PrefsHelper.putList(context, PERMANENT_PREFS_NAME, KEY_PINNED_CHALLENGES, v);
    }

    /**
     * Returns null, not an empty list, when nothing has been stored.
     */
    public static List<Integer> getPinnedChallenges(Context context) {
        return PrefsHelper.getList(context, PERMANENT_PREFS_NAME, KEY_PINNED_CHALLENGES, Integer.class);
    }

    public static boolean isCoachmarkShowed(Context context) {
        return PrefsHelper.getBoolean2(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_SHOWED, false);
    }

    public static void setCoachmarkShowed(Context context) {
        PrefsHelper.putBoolean(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_SHOWED, true);
    }

    public static boolean isSwipeMessageShown(Context context) {
        return PrefsHelper.getBoolean2(context, PERMANENT_PREFS_NAME, KEY_SWIPE_MESSAGE, false);
    }

    public static void resetCoachmarkShowed(Context context) {
        PrefsHelper.putBoolean(context, PERMANENT_PREFS_NAME, KEY_COACHMARK_SHOWED, false);
    }

    /**
     * Always stores 304; getVersionCode returns 0 until this has run once.
     */
    public static void setVersionCode(Context context) {
        PrefsHelper.putInt(context, PERMANENT_PREFS_NAME, KEY_VERSION_CODE, 304);
    }

    public static int getVersionCode(Context context) {
        return PrefsHelper.getInt2(context, PERMANENT_PREFS_NAME, KEY_VERSION_CODE, 0);
    }

    /**
     * Returns null until setCurrencyLocal has run. The object travels as JSON through
     * AppUtils.createGson, so any OffsetDateTime fields use the DateUtils2 format.
     */
    public static CurrencyRate getCurrencyLocal(Context context) {
        return PrefsHelper.getObject(context, PERMANENT_PREFS_NAME, KEY_CURRENCY_RATE, CurrencyRate.class);
    }

    public static void setCurrencyLocal(CurrencyRate currencyRate, Context context) {
        PrefsHelper.putObject(context, PERMANENT_PREFS_NAME, KEY_CURRENCY_RATE, currencyRate);
    }

    /**
     * Returns an empty string when no language has been stored.
     */
    public static String getDeviceLanguage(Context context) {
        return PrefsHelper.getString2(context, PERMANENT_PREFS_NAME, KEY_DEVICE_LANGUAGE, "");
    }

    public static void setDeviceLanguage(Context context, String v) {
        PrefsHelper.putString(context, PERMANENT_PREFS_NAME, KEY_DEVICE_LANGUAGE, v);
    }

    public static void setSwipeMessageShown(Context context) {
        PrefsHelper.putBoolean(context, PERMANENT_PREFS_NAME, KEY_SWIPE_MESSAGE, true);
    }
}
