/*
 * Caches friend, shot, wow, timeline and shot-code lists as JSON strings in the private
 * SharedPreferences file wa_cache_share, one key per list, with a separate timeline_ key for each
 * TimelineType. Save methods turn a list into Gson JSON and apply it, which updates the in-memory
 * preferences at once and writes to disk in the background. Get methods parse the string back into
 * a list of the right element type. Timeline reads are gated by ConfigPrefs.isShotCacheExpired,
 * and saveTimeline calls ConfigPrefs.clearShotCacheExpiry after its write. clearCache wipes the
 * whole file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.model.Friend;
import app.model2.Share;
import app.shot.HelpNode;
import app.util.prefs.ConfigPrefs;
import co.welmevia.customviews.timeline.TimelineType;

/**
 * Holds no fields; every method reopens the same preferences file by name, so calls share state
 * only through SharedPreferences.
 */
public class CacheStore {

    /**
     * clear() drops every key in wa_cache_share, including each timeline_ entry and shotCodeList,
     * and apply() makes the empty state visible to later reads immediately.
     */
    public static void clearCache(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.clear();
                prefsEditor.apply();
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is not rethrown: the method requests a garbage collection, logs,
            // and returns normally, as every other method here that catches it does.
            System.gc();
            timber.log.Timber.e(e);
        }
    }

    /**
     * The list starts empty and is replaced only if fromJson returns, so an absent key (default
     * empty string), an empty string, or a parse exception logged below all give an empty
     * ArrayList.
     */
    public static List<Friend> getMyFriends(Context context) {
        List<Friend> list = new ArrayList<>();
        try {

            SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
            String json = prefs.getString("myfriends", "");
            if (!json.isEmpty()) {
                // The anonymous TypeToken subclass keeps the Friend element type at runtime; with
                // a raw List type Gson would build generic maps instead of Friend objects.
                Type type = new TypeToken<List<Friend>>() {
                }.getType();
                list = AppUtils.createGson().fromJson(json, type);
            }

        } catch (Exception e) {
            timber.log.Timber.e(e);
        } catch (OutOfMemoryError e) {
            System.gc();
            timber.log.Timber.e(e);
        }

        return list;
    }

    /**
     * Same path as getMyFriends, on key myshots with Share elements.
     */
    public static List<Share> getMyShots(Context context) {
        List<Share> list = new ArrayList<>();
        try {

            SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
            String json = prefs.getString("myshots", "");
            if (!json.isEmpty()) {
                Type type = new TypeToken<List<Share>>() {
                }.getType();
                list = AppUtils.createGson().fromJson(json, type);
            }

        } catch (Exception e) {
            timber.log.Timber.e(e);
        } catch (OutOfMemoryError e) {
            System.gc();
            timber.log.Timber.e(e);
        }

        return list;
    }

    /**
     * Reads mywows, a separate key from myshots even though both hold Share lists, so saving one
     * never changes the other.
     */
    public static List<Share> getMyWows(Context context) {
        List<Share> list = new ArrayList<>();
        try {
            SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
            String json = prefs.getString("mywows", "");
            if (!json.isEmpty()) {
                Type type = new TypeToken<List<Share>>() {
                }.getType();
                list = AppUtils.createGson().fromJson(json, type);
            }

        } catch (Exception e) {
            timber.log.Timber.e(e);
        } catch (OutOfMemoryError e) {
            System.gc();
            timber.log.Timber.e(e);
        }

        return list;
    }

    /**
     * Unlike the other getters this has no try/catch, so malformed text stored through
     * saveShotCodeList reaches the caller as a Gson JsonSyntaxException.
     */
    public static List<HelpNode> getShotCodeList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
        String json = prefs.getString("shotCodeList", "");
        List<HelpNode> shotCodeList;
        if (json.isEmpty()) {
            shotCodeList = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<HelpNode>>() {
            }.getType();
            shotCodeList = AppUtils.createGson().fromJson(json, type);
        }
        // Gson returns null for the stored text null, so this check keeps the result a list in
        // that case as well.
        if (shotCodeList == null) shotCodeList = new ArrayList<>();
        return shotCodeList;
    }

    public static List<Share> getTimeline(Context context, TimelineType timelineType) {

        List<Share> list = new ArrayList<>();
        try {

            // The expiry check runs before any read, so a stale list stays stored but is not
            // returned until saveTimeline writes a new one for this type.
            if (ConfigPrefs.isShotCacheExpired(context, timelineType)) {
                return list;
            }

            SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
            // The key joins timeline_ with the string form of timelineType, matching saveTimeline;
            // a type whose string form is X reads timeline_X.
            String json = prefs.getString("timeline_" + timelineType, "");
            if (!json.isEmpty()) {
                Type type = new TypeToken<List<Share>>() {
                }.getType();
                list = AppUtils.createGson().fromJson(json, type);
            }

        } catch (Exception e) {
            timber.log.Timber.e(e);
        } catch (OutOfMemoryError e) {
            System.gc();
            timber.log.Timber.e(e);
        }

        return list;
    }

    /**
     * Replaces the whole stored list with the serialized one; because of apply(), a getMyFriends
     * right after sees the new value even before the disk write ends.
     */
    public static void saveMyFriends(List<Friend> list, Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("myfriends", AppUtils.createGson().toJson(list));
                prefsEditor.apply();
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        } catch (OutOfMemoryError e) {
            System.gc();
            timber.log.Timber.e(e);
        }
    }

    public static void saveMyShots(List<Share> list, Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("myshots", AppUtils.createGson().toJson(list));
                prefsEditor.apply();
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        } catch (OutOfMemoryError e) {
            System.gc();
            timber.log.Timber.e(e);
        }
    }

    public static void saveMyWows(List<Share> list, Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("mywows", AppUtils.createGson().toJson(list));
                prefsEditor.apply();
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        } catch (OutOfMemoryError e) {
            System.gc();
            timber.log.Timber.e(e);
        }
    }

    /**
     * Stores data verbatim without serializing it, so callers must pass a JSON array of HelpNode
     * objects for getShotCodeList to parse; nothing here catches exceptions.
     */
    public static void saveShotCodeList(String data, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (prefsEditor != null) {
            prefsEditor.putString("shotCodeList", data);
            prefsEditor.apply();
        }
    }

    public static void saveTimeline(Context context, List<Share> shots, TimelineType timelineType) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("wa_cache_share", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("timeline_" + timelineType, AppUtils.createGson().toJson(shots));
                prefsEditor.apply();
            }

            // Runs after the list is applied, pairing with the expiry check in getTimeline; if
            // this call throws, the new list stays stored and the error is only logged.
            ConfigPrefs.clearShotCacheExpiry(context, timelineType);

        } catch (Exception e) {
            timber.log.Timber.e(e);
        } catch (OutOfMemoryError e) {
            System.gc();
            timber.log.Timber.e(e);
        }
    }
}
