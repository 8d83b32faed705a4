/*
 * Keeps app state in the private SharedPreferences file wa_utils_prefs under fixed keys, most with
 * a save method, a get method and sometimes a clear method. Objects and lists go in as Gson JSON,
 * either serialized here or handed in as JSON text, while tokens, flags, times and coordinates use
 * the typed put methods. Writes go through apply(), so later reads see them from memory. Getters
 * fall back to an empty list, a new default object, null, an empty string or false when a key is
 * absent. Only saveJoinResult and getJoinResult catch exceptions; elsewhere malformed stored JSON
 * throws to the caller.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.app.AppInfo;
import app.model.auth.ChallengeResponse;
import app.model.notification.NotificationKeyword;
import app.model2.GeoPoint;
import app.model2.GpsDetails;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.report.ReportReason;
import app.storage.StorageConfig;
import app.task.Task2;

/**
 * Stores data locally.
 */
public class PrefsStore  {

    public static int PREFS_VERSION = 2;

    /**
     * USER_KEY has the same text as the key user that getUser, saveUser and clearUser use, but
     * they spell it as a literal, so changing this field does not move where the user is stored.
     */
    public static String USERNAME_KEY = "username";

    public static String SHARE_KEY = "share";
    public static String SHARE_MEDIA_KEY = "sharemedia";
    public static String USER_KEY = "user";

    public static int CODE_694 = 694;
    public static int CODE_697 = 697;
    public static int CODE_698 = 698;
    public static int CODE_701 = 701;
    public static int CODE_702 = 702;
    public static int CODE_705 = 705;
    public static int CODE_706 = 706;
    public static int CODE_710 = 710;
    public static int CODE_711 = 711;
    public static int CODE_716 = 716;
    public static int CODE_719 = 719;
    public static int CODE_720 = 720;
    public static int CODE_722 = 722;
    public static int CODE_723 = 723;
    public static int CODE_724 = 724;
    public static int CODE_730 = 730;

    public static String LOCATION_UPDATE_EXTRA = "EXTRA_LOCATION_UPDATE";

    public static String LOCATION_UPDATE_ACTION = "location-update";

    public static String SHARE_CHANGED_ACTION = "share-changed";

    public static String SHARE_DELETED_ACTION = "share-deleted";

    public static int CODE_125 = 125;
    public static int CODE_1 = 1;

    /**
     * Equal to CODE_697, so a value of 697 matches both and a comparison cannot tell them apart.
     */
    public static int EDIT_PROFILE_REQUEST_CODE = 697;
    /**
     * Post kinds by media shape, with Configuration's orientation values; the media pager's
     * orientation modes are the same numbers.
     */
    public static int POST_KIND_PORTRAIT = 1;
    public static int POST_KIND_LANDSCAPE = 2;
    /**
     * These copy the POST_KIND values once at class initialization; since none of the fields is
     * final, assigning a POST_KIND field later leaves its ORIENTATION copy unchanged.
     */
    public static int ORIENTATION_PORTRAIT = POST_KIND_PORTRAIT;
    public static int ORIENTATION_LANDSCAPE = POST_KIND_LANDSCAPE;

    /**
     * Parses the JSON stored by saveSettings into a string-to-string map, giving an empty HashMap
     * when the key is absent or empty. A nested object or array as a value does not fit
     * Map<String, String> and makes Gson throw, with no catch here.
     */
    public static Map<String, String> getSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        Map<String, String> settings = new HashMap<>();
        String json = prefs.getString("settings", "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            settings = AppUtils.createGson().fromJson(json, type);
        }
        return settings;
    }

    /**
     * Returns a freshly constructed StorageConfig when nothing was saved, so callers get an
     * object; otherwise it parses the JSON text saveShotConfig stored verbatim.
     */
    public static StorageConfig getShotConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        StorageConfig shotConfig = new StorageConfig();
        String json = prefs.getString("shotconfig", "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<StorageConfig>() {
            }.getType();
            shotConfig = AppUtils.createGson().fromJson(json, type);
        }
        return shotConfig;
    }

    /**
     * Returns the joined state and country as stored, for example A,B for state A and country B,
     * without splitting them; a missing key and the lone comma left by two empty parts both give
     * an empty string.
     */
    public static String getStateCountry(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        String stateCountry = prefs.getString("stateCountry", null);
        if (stateCountry == null || stateCountry.equals(",")) {
            return "";
        }
        return stateCountry;
    }

    /**
     * Returns null, not an empty object, when no user is stored, so callers must check; the value
     * is saveUser's Gson output of a UserProfile.
     */
    public static UserProfile getUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        String json = prefs.getString("user", "");
        UserProfile user = null;
        if (!json.isEmpty()) {
            Type type = new TypeToken<UserProfile>() {
            }.getType();
            user = AppUtils.createGson().fromJson(json, type);
        }
        return user;
    }

    /**
     * Separate from getUser: key user_profile holds JSON text from saveUserProfile parsed as
     * UserSummary, and a new UserSummary is returned when the key is absent.
     */
    public static UserSummary getUserProfile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        UserSummary user = new UserSummary();
        String json = prefs.getString("user_profile", "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<UserSummary>() {
            }.getType();
            user = AppUtils.createGson().fromJson(json, type);
        }
        return user;
    }

    /**
     * Parses the text saveUserReportTypes stored under userreporttypesv2; an empty list when
     * nothing was saved.
     */
    public static List<ReportReason> getUserReportTypes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        List<ReportReason> reportTypes = new ArrayList<>();
        String json = prefs.getString("userreporttypesv2", "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<List<ReportReason>>() {
            }.getType();
            reportTypes = AppUtils.createGson().fromJson(json, type);
        }
        return reportTypes;
    }

    /**
     * Parses the JSON text saveUserTasks stored under saveusertasks as a list of Task2, or returns
     * an empty list when absent.
     */
    public static List<Task2> getSaveUserTasks(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        List<Task2> userTasks = new ArrayList<>();
        String json = prefs.getString("saveusertasks", "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<List<Task2>>() {
            }.getType();
            userTasks = AppUtils.createGson().fromJson(json, type);
        }
        return userTasks;
    }

    /**
     * Both coordinates must be present; saveLocation writes them in one apply and clearLocation
     * removes them together, so normally both or neither exist.
     */
    public static boolean hasLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        return (prefs.contains("lat") && prefs.contains("lon"));
    }

    /**
     * Returns false for a null context instead of throwing, and false when the flag was never set;
     * setMock and disableMock write it.
     */
    public static boolean isMock(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                "wa_utils_prefs", Context.MODE_PRIVATE);
            return prefs.getBoolean("isMock", false);
        }
        return false;
    }

    /**
     * Passing null to putString removes the key, the same result as clearAccessToken, after which
     * getAccessToken returns null.
     */
    public static void saveAccessToken(String accessToken, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
            "wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putString("access_token", accessToken);
            prefsEditor.apply();
        }
    }

    /**
     * A null list skips the write and keeps the earlier value, while an empty list stores [] and
     * reads back empty through getBlacklistApps.
     */
    public static void saveBlacklistApps(List<String> blacklistApp, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null && blacklistApp != null) {
            String json = AppUtils.createGson().toJson(blacklistApp);
            prefsEditor.putString("blacklistApp", json);
            prefsEditor.apply();
        }
    }

    /**
     * Stored verbatim; getBlockUserReportTypes parses it as a list of ReportReason, so the caller
     * must pass JSON of that shape.
     */
    public static void saveBlockUserReportTypes(String data, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (prefsEditor != null) {
            prefsEditor.putString("blockuserreporttypes", data);
            prefsEditor.apply();
        }
    }

    /**
     * A null id skips the write; getAdvertisingId falls back to an empty string when nothing was
     * ever stored.
     */
    public static void saveAdvertisingId(String advertisingID, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null && advertisingID != null) {
            prefsEditor.putString("advertisingID", advertisingID);
            prefsEditor.apply();
        }
    }

    /**
     * A null token skips the write rather than clearing the key, so the previous device token
     * stays in place.
     */
    public static void saveDeviceToken(String deviceToken, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null && deviceToken != null) {
            prefsEditor.putString("deviceToken", deviceToken);
            prefsEditor.apply();
        }
    }

    /**
     * A null gpsDetails is not skipped: Gson writes it as the text null, which getGpsDetails reads
     * back as null, the same as after clearGpsDetails.
     */
    public static void saveGpsDetails(GpsDetails gpsDetails, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putString("gps_details", AppUtils.createGson().toJson(gpsDetails));
            prefsEditor.apply();
        }
    }

    /**
     * Stored as a long under gpsElapseTime and removed by clearGpsElapseTime; saveGpsTime and
     * clearGpsTime follow the same pattern under gpsTime.
     */
    public static void saveGpsElapseTime(long gpsElapseTime, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putLong("gpsElapseTime", gpsElapseTime);
            prefsEditor.apply();
        }
    }

    public static void saveGpsTime(long gpsTime, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putLong("gpsTime", gpsTime);
            prefsEditor.apply();
        }
    }

    /**
     * The only setter wrapped in try/catch: a serialization or storage exception is logged through
     * Timber and the previous joinresult value stays.
     */
    public static void saveJoinResult(ChallengeResponse challengeResponse, Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("joinresult",
                    AppUtils.createGson().toJson(challengeResponse));
                prefsEditor.apply();
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * A null list skips the write and keeps the earlier value; getLocalMockApps parses the stored
     * JSON back into AppInfo objects.
     */
    public static void saveLocalMockApps(List<AppInfo> mockApps, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null && mockApps != null) {
            String json = AppUtils.createGson().toJson(mockApps);
            prefsEditor.putString("localMockApps", json);
            prefsEditor.apply();
        }
    }

    /**
     * The doubles are narrowed to float, keeping about seven significant digits; a latitude of
     * 12.3456789 reads back as about 12.345679.
     */
    public static void saveLocation(double lat, double lon, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (prefsEditor != null) {
            prefsEditor.putFloat("lat", (float) lat);
            prefsEditor.putFloat("lon", (float) lon);
            prefsEditor.apply();
        }
    }

    /**
     * Null or empty input is swapped for a new list, so the stored value is [] rather than null
     * and getNotificationKeywords reads it back as an empty list.
     */
    public static void saveNotificationKeywords(List<NotificationKeyword> keywords, Context context) {

        if (keywords == null || keywords.isEmpty()) {
            keywords = new ArrayList<>();
        }
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            String json = AppUtils.createGson().toJson(keywords);
            prefsEditor.putString("notificationKeywords", json);
            prefsEditor.apply();
        }
    }

    /**
     * Serializes before opening preferences and replaces the whole pending list in one write;
     * clearPending removes the key, so getPending then returns an empty list.
     */
    public static void savePending(List<Share> shots, Context context) {

        String json = AppUtils.createGson().toJson(shots);

        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (prefsEditor != null) {
            prefsEditor.putString("pending", json);
            prefsEditor.apply();
        }
    }

    /**
     * Stored verbatim under reportshotsv2; getReportShots parses the same text as a list of
     * ReportReason.
     */
    public static void saveReportShots(String data, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (prefsEditor != null) {
            prefsEditor.putString("reportshotsv2", data);
            prefsEditor.apply();
        }
    }

    public static void saveSettings(String settingsJson, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putString("settings", settingsJson);
            prefsEditor.apply();
        }
    }

    public static void saveShotConfig(String shotConfigJson, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putString("shotconfig", shotConfigJson);
            prefsEditor.apply();
        }
    }

    /**
     * Writes nothing unless both parts are non-null, leaving an earlier value in place; two empty
     * strings store a lone comma, which getStateCountry maps to an empty string.
     */
    public static void saveStateCountry(String state, String country, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null && state != null && country != null) {
            prefsEditor.putString("stateCountry", state + "," + country);
            prefsEditor.apply();
        }
    }

    public static void clearAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.remove("access_token").apply();
        }
    }

    /**
     * Serializes the profile itself, unlike saveUserProfile, which takes ready JSON; a null user
     * is written as the text null, which getUser then returns as null.
     */
    public static void saveUser(UserProfile user, Context context) {
        String json = AppUtils.createGson().toJson(user);
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putString("user", json);
            prefsEditor.apply();
        }
    }

    public static void clearGpsDetails(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.remove("gps_details").apply();
        }
    }

    /**
     * Stores the string as given under user_profile; getUserProfile parses it as UserSummary, so
     * it must be JSON of that shape.
     */
    public static void saveUserProfile(String userProfile, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putString("user_profile", userProfile);
            prefsEditor.apply();
        }
    }

    public static void clearGpsElapseTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.remove("gpsElapseTime").apply();
        }
    }

    public static void saveUserReportTypes(String reportTypes, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putString("userreporttypesv2", reportTypes);
            prefsEditor.apply();
        }
    }

    public static void clearGpsTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.remove("gpsTime").apply();
        }
    }

    public static void saveUserTasks(String taskList, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putString("saveusertasks", taskList);
            prefsEditor.apply();
        }
    }

    /**
     * Removes lat and lon in one editor and one apply, so hasLocation turns false and getLocation
     * returns null right after.
     */
    public static void clearLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (prefsEditor != null) {
            prefsEditor.remove("lat").remove("lon").apply();
        }
    }

    public static void saveSavedShotMedias(List<ShareMedia> shots, Context context) {
        String json = AppUtils.createGson().toJson(shots);
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putString("savedshotmedias", json);
            prefsEditor.apply();
        }
    }

    /**
     * Same effect as setMock(false); isMock cannot tell this apart from a flag that was never set,
     * since both read as false.
     */
    public static void disableMock(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putBoolean("isMock", false);
            prefsEditor.apply();
        }
    }

    public static void setMock(boolean isMock, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putBoolean("isMock", isMock);
            prefsEditor.apply();
        }
    }

    public static void clearPending(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (prefsEditor != null) {
            prefsEditor.remove("pending").apply();
        }
    }

    public static void clearSavedShots(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (prefsEditor != null) {
            prefsEditor.remove("savedshots").apply();
        }
    }

    public static void clearSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.remove("settings").apply();
        }
    }

    public static void clearUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.remove("user").apply();
        }
    }

    public static void clearUserProfile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.remove("user_profile").apply();
        }
    }

    /**
     * A null context gives null, the same as a missing token, so the result alone does not show
     * which case happened.
     */
    public static String getAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        return prefs.getString("access_token", null);
    }

    public static List<String> getBlacklistApps(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        String json = prefs.getString("blacklistApp", "");
        List<String> blacklistApp = new ArrayList<>();
        if (!json.isEmpty()) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            blacklistApp = AppUtils.createGson().fromJson(json, type);
        }
        return blacklistApp;
    }

    public static List<ReportReason> getBlockUserReportTypes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        List<ReportReason> reportTypes = new ArrayList<>();
        String json = prefs.getString("blockuserreporttypes", "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<List<ReportReason>>() {
            }.getType();
            reportTypes = AppUtils.createGson().fromJson(json, type);
        }
        return reportTypes;
    }

    /**
     * Defaults to an empty string, while getDeviceToken and getAccessToken return null when their
     * key is absent.
     */
    public static String getAdvertisingId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        return prefs.getString("advertisingID", "");
    }

    public static String getDeviceToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        return prefs.getString("deviceToken", null);
    }

    /**
     * Null when the key is absent, as after clearGpsDetails, so callers must check before use.
     */
    public static GpsDetails getGpsDetails(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        String json = prefs.getString("gps_details", "");
        GpsDetails gpsDetails = null;
        if (!json.isEmpty()) {
            Type type = new TypeToken<GpsDetails>() {
            }.getType();
            gpsDetails = AppUtils.createGson().fromJson(json, type);
        }
        return gpsDetails;
    }

    /**
     * Starts from a new ChallengeResponse, which is returned when nothing is stored or when
     * reading or parsing throws, since the exception is logged and this default is kept.
     */
    public static ChallengeResponse getJoinResult(Context context) {
        ChallengeResponse share = new ChallengeResponse();

        try {
            SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
            String json = prefs.getString("joinresult", "");
            if (!json.isEmpty()) {
                Type type = new TypeToken<ChallengeResponse>() {
                }.getType();
                share = AppUtils.createGson().fromJson(json, type);
            }

        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
        return share;
    }

    public static List<AppInfo> getLocalMockApps(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        String json = prefs.getString("localMockApps", "");
        List<AppInfo> localMockApps = new ArrayList<>();
        if (!json.isEmpty()) {
            Type type = new TypeToken<List<AppInfo>>() {
            }.getType();
            localMockApps = AppUtils.createGson().fromJson(json, type);
        }
        return localMockApps;
    }

    /**
     * Null for a null context or when hasLocation finds either coordinate missing; the 0 defaults
     * in getFloat are not reached because both keys were checked first.
     */
    public static GeoPoint getLocation(Context context) {
        GeoPoint point = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
            if (hasLocation(context)) {
                point = new GeoPoint();
                point.setLat(prefs.getFloat("lat", 0));
                point.setLon(prefs.getFloat("lon", 0));
            }
        }
        return point;
    }

    /**
     * saveNotificationKeywords stores at least [], so a saved value parses to a list; the empty
     * branch covers the state before the first save, and a parse error throws since there is no
     * catch.
     */
    public static List<NotificationKeyword> getNotificationKeywords(Context context) {
        List<NotificationKeyword> keywords;
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        String json = prefs.getString("notificationKeywords", "");
        if (json.isEmpty()) {
            keywords = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<NotificationKeyword>>() {
            }.getType();
            keywords = AppUtils.createGson().fromJson(json, type);
        }
        return keywords;
    }

    /**
     * Returns an empty list for a null context without opening preferences; otherwise it parses
     * the text from getPendingJson as Share objects.
     */
    public static List<Share> getPending(Context context) {
        List<Share> pending = new ArrayList<>();
        if (context != null) {
            String json = getPendingJson(context);
            if (!json.isEmpty()) {
                Type type = new TypeToken<List<Share>>() {
                }.getType();
                pending = AppUtils.createGson().fromJson(json, type);
            }
        }
        return pending;
    }

    /**
     * Returns the pending JSON as stored, or an empty string when absent; getPending parses this
     * same text.
     */
    public static String getPendingJson(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        String json = prefs.getString("pending", "");
        return json;
    }

    public static List<ReportReason> getReportShots(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
        List<ReportReason> reportTypes = new ArrayList<>();
        String json = prefs.getString("reportshotsv2", "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<List<ReportReason>>() {
            }.getType();
            reportTypes = AppUtils.createGson().fromJson(json, type);
        }
        return reportTypes;
    }

    /**
     * Reads savedshots, the key clearSavedShots removes, with the same null-context and empty-text
     * fallbacks as getSavedShotMedias.
     */
    @Deprecated
    public static List<Share> getSavedShots(Context context) {
        List<Share> saved = new ArrayList<>();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
            String json = prefs.getString("savedshots", "");
            if (!json.isEmpty()) {
                Type type = new TypeToken<List<Share>>() {
                }.getType();
                saved = AppUtils.createGson().fromJson(json, type);
            }
        }
        return saved;

    }

    /**
     * Parses what saveSavedShotMedias stored under savedshotmedias; a null context or missing key
     * gives an empty list.
     */
    public static List<ShareMedia> getSavedShotMedias(Context context) {
        List<ShareMedia> saved = new ArrayList<>();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("wa_utils_prefs", Context.MODE_PRIVATE);
            String json = prefs.getString("savedshotmedias", "");
            if (!json.isEmpty()) {
                Type type = new TypeToken<List<ShareMedia>>() {
                }.getType();
                saved = AppUtils.createGson().fromJson(json, type);
            }
        }
        return saved;
    }
}
