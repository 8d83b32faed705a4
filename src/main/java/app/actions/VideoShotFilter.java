/*
 * Checks whether video shots meet a fixed duration threshold; non-video media always passes.
 */
package app.actions;

import java.util.List;

import app.model2.ShareMedia;
import app.model2.ShotType;

public class VideoShotFilter {
    /**
     * In milliseconds, and public and mutable, so changing it affects every later check.
     */
    public static int maxVideoMillis = 3000;
    public static boolean isWithinLimit(ShareMedia shareMedia) {
        boolean withIn = false;
        if (shareMedia.getType().equals(ShotType.VIDEO_SHOT)) {
            int startTime = shareMedia.getMediaProperty().getStartTime();
            int endTime = shareMedia.getMediaProperty().getEndTime();
            // For example, a start of 1000 and an end of 5000 give 4000, which passes. An end of
            // 3500 gives 2500, which fails, and exactly 3000 fails too.
            int totaltime = endTime - startTime;
            // video shots pass only when longer than the limit
            if (totaltime > maxVideoMillis) {
                withIn = true;
            }
        } else {
            withIn = true;
        }
        return withIn;
    }

    /**
     * Stops at the first failing item, and an empty list returns true.
     */
    public static boolean allWithinLimit(List<ShareMedia> shareMedias) {
        for (ShareMedia shareMedia : shareMedias) {
            if (!isWithinLimit(shareMedia)) {
                return false;
            }
        }
        return true;
    }
}
