/*
 * Thin wrappers over SharedPreferences, keyed by file name and key and always opened in
 * MODE_PRIVATE. They provide typed getters with defaults, writers that commit with apply(), JSON
 * storage of lists and objects through AppUtils.createGson, and timestamp-based expiry. Expiry
 * keys hold System.currentTimeMillis() values: touchTimestamp starts a window, expireKey writes 0,
 * and isExpiredHours or isExpiredMinutes compare the age against the window. putStringWithExpiry
 * and getStringWithExpiry pair a value with a timestamp stored under key + "_expire".
 */
package app.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PrefsHelper {

    public static int getInt2(Context context, String prefsId, String key, int defaultValue) {
        Context appContext = context;
        SharedPreferences prefs = appContext.getSharedPreferences(prefsId, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public static long getLong2(Context context, String prefsId, String key, long defaultValue) {
        Context appContext = context;
        SharedPreferences prefs = appContext.getSharedPreferences(prefsId, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static String getString2(Context context, String prefsId, String key, String defaultValue) {
        Context appContext = context;
        SharedPreferences prefs = appContext.getSharedPreferences(prefsId, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static boolean getBoolean2(Context context, String prefsId, String key, boolean defaultValue) {
        Context appContext = context;
        SharedPreferences prefs = appContext.getSharedPreferences(prefsId, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Returns null, not an empty list, for a missing or empty entry. Otherwise it parses the JSON
     * as a List of classOfT, so each element is built as that class.
     */
    public static <T> List<T> getList(Context context, String prefsId, String key, Class classOfT) {

        SharedPreferences prefs = context.getSharedPreferences(prefsId, Context.MODE_PRIVATE);
        String json = prefs.getString(key, "");
        if (!json.isEmpty()) {
            Type type = TypeToken.getParameterized(List.class, classOfT).getType();
            return AppUtils.createGson().fromJson(json, type);
        }
        return null;
    }

    /**
     * Same approach as getList, for a single object of classOfT.
     */
    public static <T> T getObject(Context context, String prefsId, String key, Class classOfT) {

        SharedPreferences prefs = context.getSharedPreferences(prefsId, Context.MODE_PRIVATE);
        String json = prefs.getString(key, "");
        if (!json.isEmpty()) {
            Type type = TypeToken.getParameterized(classOfT).getType();
            return AppUtils.createGson().fromJson(json, type);
        }
        return null;
    }

    /**
     * A missing key reads as 0, which makes the age the full epoch time and therefore expired.
     * With 12 hours the limit is 12 * 3,600,000 = 43,200,000 ms, and the comparison is strict. A
     * timestamp in the future, for example after the clock is set back, gives a negative age and
     * reads as not expired.
     */
    public static boolean isExpiredHours(Context context, String prefsId, String key, int expires) {
        long timestamp = getLong2(context, prefsId, key, 0);
        long age = System.currentTimeMillis() - timestamp;
        return age > expires * 3600000;
    }

    /**
     * Same rule in minutes, so 15 gives 900,000 ms.
     */
    public static boolean isExpiredMinutes(Context context, String prefsId, String key, int expires) {
        long timestamp = getLong2(context, prefsId, key, 0);
        long age = System.currentTimeMillis() - timestamp;
        return age > expires * 60000;
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after this sees the new value.
     */
    public static void putInt(Context context, String prefsId, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsId, Context.MODE_PRIVATE).edit();
        if (editor != null)
            editor.putInt(key, value).apply();
    }

    public static void putLong(Context context, String prefsId, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsId, Context.MODE_PRIVATE).edit();
        if (editor != null)
            editor.putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String prefsId, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsId, Context.MODE_PRIVATE).edit();
        if (editor != null)
            editor.putBoolean(key, value).apply();
    }

    public static void removeKey(Context context, String prefsId, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsId, Context.MODE_PRIVATE).edit();
        if (editor != null)
            editor.remove(key).apply();
    }

    public static void putString(Context context, String prefsId, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsId, Context.MODE_PRIVATE).edit();
        if (editor != null)
            editor.putString(key, value).apply();
    }

    /**
     * Writing 0 makes any later expiry check return true, the same as for a key that was never
     * written.
     */
    public static void expireKey(Context context, String prefsId, String key) {
        putLong(context, prefsId, key, 0);
    }

    public static void touchTimestamp(Context context, String prefsId, String key) {
        putLong(context, prefsId, key, System.currentTimeMillis());
    }

    public static <T> void putList(Context context, String prefsId, String key, List<T> value) {

        // Gson turns a null list into the text "null", which getList parses back to null.
        String json = AppUtils.createGson().toJson(value);

        SharedPreferences.Editor editor = context.getSharedPreferences(prefsId, Context.MODE_PRIVATE).edit();
        if (editor != null)
            editor.putString(key, json).apply();
    }

    public static <T> void putObject(Context context, String prefsId, String key, T value) {

        String json = AppUtils.createGson().toJson(value);
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsId, Context.MODE_PRIVATE).edit();
        if (editor != null)
            editor.putString(key, json).apply();
    }

    /**
     * Makes two separate apply() edits: the value under key, then the current time under key +
     * "_expire".
     */
    public static void putStringWithExpiry(Context context, String prefsId, String key, String value) {
        putString(context, prefsId, key, value);
        touchTimestamp(context, prefsId, key + "_expire");
    }

    /**
     * Once the window has passed, the default is returned but the stored value is left in place.
     * With no timestamp ever written, the value is treated as expired.
     */
    public static String getStringWithExpiry(Context context, String prefsId, String key, String defaultValue, int expires) {
        if (isExpiredMinutes(context, prefsId, key + "_expire", expires)) {
            return defaultValue;
        } else {
            return getString2(context, prefsId, key, defaultValue);
        }
    }

    /**
     * Removes every key in the named file, values and timestamps alike.
     */
    public static void clearPrefs(Context context, String prefsId) {
        Context appContext = context;
        appContext.getSharedPreferences(prefsId, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
