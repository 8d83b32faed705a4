/*
 * Maps each timeline type to a fixed tag string and recognizes the challenge tag. Several types
 * share one tag, and any type not listed falls back to a default.
 */
package app.util;

import co.welmevia.customviews.timeline.TimelineType;

public class TimelineTags {

    public static String getTagForType(TimelineType timelineType) {
        String shotType = "";
        switch (timelineType) {
            case TAG:
            case FOLLOWING:
            case SHOTMOD:
            case DISCOVER:
            case DONATION:
                shotType = "-1294023615";
                break;
            case SEARCHSHOT:
                shotType = "-1853007448";
                break;
            case WOW:
            case USERSHOT:
                shotType = "408556937";
                break;
            case POI:
                shotType = "79402";
                break;
            case CHALLENGE:
                shotType = "-105739197";
                break;
            default:
                shotType = "75532016";

        }
        return shotType;
    }

    /**
     * Returns false only for the exact string that CHALLENGE maps to in getTagForType. Null and
     * every other value give true.
     */
    public static boolean isNotChallengeTag(String tagCloudName) {
        //ChallengeTag!
        if ("-105739197".equals(tagCloudName)) {
            return false;
        }
        return true;
    }

    public static boolean isValid(String shotType) {
        return true;
    }
}
