/*
 * Names the settings the app reads and writes: visibility rules, notification switches, timeline
 * filters and other toggles.
 */
package app.settings;

public enum SettingKey {
    WHOCANSEE_NEWSHOTS,
    SHOT_VISIBILITY,
    FRIEND_VISIBILITY,
    FAV_VISIBILITY,
    PLACE_VISIBILITY,
    WOW_VISIBILITY,
    QUICKSHOT,
    /**
     * Deprecated so that the compiler warns on any use; keeping it in place preserves the ordinal
     * of every later constant.
     */
    @Deprecated    SAVE_PHOTOS,
    POI_FOLLOW_ASK,
    DONT_ASK_FOR_FRIENDS,
    NOTIFY_FRIENDS_ONNEWSHOT,
    NOTIFICATION_WOWS,
    NOTIFICATION_COMMENTS,
    NOTIFICATION_FRIEND_SHOTS,
    NOTIFICATION_SHOTCOIN_EARNINGS,
    NOTIFICATION_SP_EARNINGS,
    TIMELINE_EARTHSHOTS,
    TIMELINE_LIFESHOTS,
    TIMELINE_SELFIE_SHOTS,
    TIMELINE_VLOGS,
    TIMELINE_REPORT_SHOTS,
    TIMELINE_ONSALE_SHOTS,
    WHO_CAN_SEND_ME_FRIEND_REQUEST,
    NOTIFICATION_TASKS,
    NOTIFICATION_MESSAGES,
    MEDIADETAIL_AUTO_ORIENTATION
}
