/*
 * Checks VideoShotFilter. A video from 1000 to 4000 fails and one from 1000 to 4001 passes, so the
 * span must be more than 3000. A photo passes with zero positions. allWithinLimit fails when any
 * item fails and passes an empty list.
 */
package app.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model2.ShareMedia;
import app.model2.ShotType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class VideoShotFilterTest {
    /**
     * Builds a shot of the given type whose start and end are stored in its media property.
     */
    private static ShareMedia media(ShotType type, int start, int end) {
        ShareMedia m = new ShareMedia();
        m.setType(type);
        m.getMediaProperty().setVideoStartPosition(start);
        m.getMediaProperty().setVideoEndPosition(end);
        return m;
    }

    @Test
    public void aVideoMustRunLongerThanTheMinimumWhilePhotosAlwaysPass() {
        assertFalse(VideoShotFilter.isWithinLimit(media(ShotType.VIDEO_SHOT, 1000, 4000)));
        assertTrue(VideoShotFilter.isWithinLimit(media(ShotType.VIDEO_SHOT, 1000, 4001)));
        assertTrue(VideoShotFilter.isWithinLimit(media(ShotType.PHOTO_SHOT, 0, 0)));
        assertFalse(VideoShotFilter.allWithinLimit(Arrays.asList(
                media(ShotType.PHOTO_SHOT, 0, 0), media(ShotType.VIDEO_SHOT, 0, 2000))));
        assertTrue(VideoShotFilter.allWithinLimit(Collections.emptyList()));
    }
}
