/*
 * Holds short-lived settings and refresh timers in the "wa_config_prefs" file, which clearAll
 * wipes. Each timer stores a millisecond timestamp per key. The clear*Expiry methods stamp the
 * current time to start a fresh window, and the expire* methods write 0 so the next is*Expired
 * check returns true. A key that was never written also reads as expired. The draft title and
 * description are stored with their own timestamp and read back as empty once stale.
 */
package app.util.prefs;

import android.content.Context;

import app.model.donation.Donation;
import co.welmevia.customviews.timeline.TimelineType;
import co.welmevia.shottags.ShotTypeMenuLayout;

import java.util.List;

public class ConfigPrefs {

    private static final String KEY_LAST_TITLE = "lastTitle";

    private static final String KEY_LAST_DESCRIPTION = "lastDescription";

    private static final String KEY_LAST_SELECTED_SHOT_CODE = "lastSelectedShotCode";

    public static String getLastTitle(Context context) {
        // Returns "" once more than 60 minutes have passed since setLastTitle, even though the old
        // text stays stored.
        return PrefsHelper.getStringWithExpiry(context, PREFS_NAME, KEY_LAST_TITLE, "", 60);
    }

    /**
     * Also stamps lastTitle_expire with the current time, which restarts the 60-minute window.
     */
    public static void setLastTitle(String v, Context context) {
        PrefsHelper.putStringWithExpiry(context, PREFS_NAME, KEY_LAST_TITLE, v);
    }

    public static String getLastDescription(Context context) {
        // Same scheme as the title, with a 15-minute window.
        return PrefsHelper.getStringWithExpiry(context, PREFS_NAME, KEY_LAST_DESCRIPTION, "", 15);
    }

    public static void setLastDescription(String v, Context context) {
        PrefsHelper.putStringWithExpiry(context, PREFS_NAME, KEY_LAST_DESCRIPTION, v);
    }

    public static String getLastSelectedShotCode(Context context) {
        // Plain string without expiry; the default applies until a value is set.
        return PrefsHelper.getString2(context, PREFS_NAME, KEY_LAST_SELECTED_SHOT_CODE, "Earthpix");
    }

    public static void setLastSelectedShotCode(Context context, String v) {
        PrefsHelper.putString(context, PREFS_NAME, KEY_LAST_SELECTED_SHOT_CODE, v);
    }

    private static final String KEY_LAST_DONATION_LIST = "lastDonationList";

    public static List<Donation> getLastDonationList(Context context) {
        // Returns null when no list has been stored.
        return PrefsHelper.getList(context, PREFS_NAME, KEY_LAST_DONATION_LIST, Donation.class);
    }

    public static void setLastDonationList(Context context, List<Donation> v) {
        PrefsHelper.putList(context, PREFS_NAME, KEY_LAST_DONATION_LIST, v);
    }

    private static final String KEY_LOCATION_REQUEST = "locationRequest";

    /**
     * Defaults to false. clearLocationRequest removes the key, so it reads as false again.
     */
    public static boolean isLocationRequested(Context context) {
        return PrefsHelper.getBoolean2(context, PREFS_NAME, KEY_LOCATION_REQUEST, false);
    }

    public static void setLocationRequested(Context context) {
        PrefsHelper.putBoolean(context, PREFS_NAME, KEY_LOCATION_REQUEST, true);
    }

    public static void clearLocationRequest(Context context) {
        PrefsHelper.removeKey(context, PREFS_NAME, KEY_LOCATION_REQUEST);
    }

    private static final String KEY_INVITER_ID = "inviterId";

    public static String getInviterId(Context context) {
        // Returns null when never set or after clearInviterId.
        return PrefsHelper.getString2(context, PREFS_NAME, KEY_INVITER_ID, null);
    }

    public static void setInviterId(String v, Context context) {
        PrefsHelper.putString(context, PREFS_NAME, KEY_INVITER_ID, v);
    }

    public static void clearInviterId(Context context) {
        PrefsHelper.removeKey(context, PREFS_NAME, KEY_INVITER_ID);
    }

    private static final String KEY_ATTESTATION = "attestation";

    /**
     * True once more than 12 hours have passed since clearAttestation, and also right after
     * expireAttestation or clearAll.
     */
    public static boolean isAttestationExpired(Context context) {
        return PrefsHelper.isExpiredHours(context, PREFS_NAME, KEY_ATTESTATION, 12);
    }

    public static void expireAttestation(Context context) {
        PrefsHelper.expireKey(context, PREFS_NAME, KEY_ATTESTATION);
    }

    public static void clearAttestation(Context context) {
        clearExpiry(context, KEY_ATTESTATION);
    }

    public static boolean isDeviceTokenSent(Context context) {
        return PrefsHelper.getBoolean2(context, PREFS_NAME, KEY_DEVICE_TOKEN_SENT, false);
    }

    private static final String KEY_DEVICE_TOKEN_SENT = "deviceTokenSent";

    public static void setDeviceTokenSent(boolean sent, Context context) {
        PrefsHelper.putBoolean(context, PREFS_NAME, KEY_DEVICE_TOKEN_SENT, sent);
    }

    public static void clearDeviceTokenSent(Context context) {
        PrefsHelper.removeKey(context, PREFS_NAME, KEY_DEVICE_TOKEN_SENT);
    }

    /**
     * Defaults to true, so a dialog shows until setDialogDismissed(true, ...) stores false under
     * key + "_show".
     */
    public static boolean isDialogShown(Context context, String key) {
        return PrefsHelper.getBoolean2(context, PREFS_NAME, key + "_show", true);
    }

    /**
     * Stores the negation under key + "_show". dismissed must be non-null, because the ! operator
     * unboxes it.
     */
    public static void setDialogDismissed(Boolean dismissed, Context context, String key) {
        PrefsHelper.putBoolean(context, PREFS_NAME, key + "_show", !dismissed);
    }

    /**
     * Removes every key in this file, including all timer timestamps. Afterwards every is*Expired
     * check here returns true and the drafts read as empty, while AppPrefs values are untouched.
     */
    public static void clearAll(Context context) {
        PrefsHelper.clearPrefs(context, PREFS_NAME);
    }

    /**
     * Methods above this line already use it. As a compile-time constant it is inlined, so its
     * position has no effect.
     */
    private static final String PREFS_NAME = "wa_config_prefs";

    private static final String KEY_LANGUAGE_CONFIGS_EXPIRE = "languageconfigsexpire";

    /**
     * 24-hour window. expireLanguageConfigs makes the next check true; clearLanguageConfigsExpiry
     * restarts the window.
     */
    public static boolean isLanguageConfigsExpired(Context context) {
        return PrefsHelper.isExpiredHours(context, PREFS_NAME, KEY_LANGUAGE_CONFIGS_EXPIRE, 24);
    }

    public static void expireLanguageConfigs(Context context) {
        PrefsHelper.expireKey(context, PREFS_NAME, KEY_LANGUAGE_CONFIGS_EXPIRE);
    }

    public static void clearLanguageConfigsExpiry(Context context) {
        clearExpiry(context, KEY_LANGUAGE_CONFIGS_EXPIRE);
    }

    private static final String KEY_SHOT_CONFIGS_EXPIRE = "shotconfigsexpire";

    public static boolean isShotConfigsExpired(Context context) {
        return PrefsHelper.isExpiredHours(context, PREFS_NAME, KEY_SHOT_CONFIGS_EXPIRE, 24);
    }

    public static void expireShotConfigs(Context context) {
        PrefsHelper.expireKey(context, PREFS_NAME, KEY_SHOT_CONFIGS_EXPIRE);
    }

    public static void clearShotConfigsExpiry(Context context) {
        clearExpiry(context, KEY_SHOT_CONFIGS_EXPIRE);
    }

    private static final String KEY_CURRENT_TASK_EXPIRE = "currenttaskexpire";

    /**
     * 15-minute window with no matching expire method. Only clearCurrentTaskExpiry starts a new
     * window; clearAll or a key that was never written makes it read as expired.
     */
    public static boolean isCurrentTaskExpired(Context context) {
        return PrefsHelper.isExpiredMinutes(context, PREFS_NAME, KEY_CURRENT_TASK_EXPIRE, 15);
    }

    public static void clearCurrentTaskExpiry(Context context) {
        clearExpiry(context, KEY_CURRENT_TASK_EXPIRE);
    }

    private static final String KEY_APP_VERSION_CHECK_EXPIRE = "appVersionCheckExpire";

    public static boolean isAppVersionCheckExpired(Context context) {
        return PrefsHelper.isExpiredHours(context, PREFS_NAME, KEY_APP_VERSION_CHECK_EXPIRE, 12);
    }

    public static void expireAppVersionCheck(Context context) {
        PrefsHelper.expireKey(context, PREFS_NAME, KEY_APP_VERSION_CHECK_EXPIRE);
    }

    public static void clearAppVersionCheckExpiry(Context context) {
        clearExpiry(context, KEY_APP_VERSION_CHECK_EXPIRE);
    }

    private static final String KEY_BLACKLIST_CHECK_EXPIRE = "blacklistCheckExpire";

    public static boolean isBlacklistCheckExpired(Context context) {
        return PrefsHelper.isExpiredHours(context, PREFS_NAME, KEY_BLACKLIST_CHECK_EXPIRE, 12);
    }

    public static void expireBlacklistCheck(Context context) {
        PrefsHelper.expireKey(context, PREFS_NAME, KEY_BLACKLIST_CHECK_EXPIRE);
    }

    public static void clearBlacklistCheckExpiry(Context context) {
        clearExpiry(context, KEY_BLACKLIST_CHECK_EXPIRE);
    }

    private static final String KEY_NOTIFICATION_KEYWORDS_EXPIRE = "notificationKeywordsExpire";

    public static boolean isNotificationKeywordsExpired(Context context) {
        return PrefsHelper.isExpiredHours(context, PREFS_NAME, KEY_NOTIFICATION_KEYWORDS_EXPIRE, 24);
    }

    public static void clearNotificationKeywordsExpiry(Context context) {
        clearExpiry(context, KEY_NOTIFICATION_KEYWORDS_EXPIRE);
    }

    private static final String KEY_CURRENCY_LOCAL_CHECK_EXPIRE = "currencyLocalCheckExpire";

    public static boolean isCurrencyLocalCheckExpired(Context context) {
        return PrefsHelper.isExpiredHours(context, PREFS_NAME, KEY_CURRENCY_LOCAL_CHECK_EXPIRE, 12);
    }

    public static void clearCurrencyLocalCheckExpiry(Context context) {
        clearExpiry(context, KEY_CURRENCY_LOCAL_CHECK_EXPIRE);
    }

    private static final String KEY_SHOT_TYPE_MENU_STATE = "shotTypeMenuState";

    /**
     * Stores the enum ordinal, with OPEN as the default. Reordering the ViewState constants
     * changes what saved values mean, and an ordinal beyond values() throws.
     */
    public static ShotTypeMenuLayout.ViewState getShotTypeMenuState(Context context) {
        int ordinal = PrefsHelper.getInt2(context, PREFS_NAME, KEY_SHOT_TYPE_MENU_STATE, ShotTypeMenuLayout.ViewState.OPEN.ordinal());
        return ShotTypeMenuLayout.ViewState.values()[ordinal];
    }

    public static void setShotTypeMenuState(Context context, ShotTypeMenuLayout.ViewState state) {
        PrefsHelper.putInt(context, PREFS_NAME, KEY_SHOT_TYPE_MENU_STATE, state.ordinal());
    }

    private final static String KEY_USER_RANK = "userRank";

    public static void setUserRank(int rank, Context context) {
        PrefsHelper.putInt(context, PREFS_NAME, KEY_USER_RANK, rank);
    }

    public static int getUserRank(Context context) {
        return PrefsHelper.getInt2(context, PREFS_NAME, KEY_USER_RANK, 0);
    }

    /**
     * Each timeline type gets its own key, built from this prefix plus the type's string form, so
     * the 30-minute windows run separately per type.
     */
    private static final String SHOT_PREFIX = "shotcacheexpire_";

    public static boolean isShotCacheExpired(Context context, TimelineType type) {
        return PrefsHelper.isExpiredMinutes(context, PREFS_NAME, SHOT_PREFIX + type, 30);
    }

    public static void clearShotCacheExpiry(Context context, TimelineType type) {
        clearExpiry(context, SHOT_PREFIX + type);
    }

    // Stores the current time as the key's timestamp
    private static void clearExpiry(Context context, String key) {
        // Starting a fresh window makes the matching is*Expired check return false until that
        // window has passed.
        PrefsHelper.touchTimestamp(context, PREFS_NAME, key);
    }
}
