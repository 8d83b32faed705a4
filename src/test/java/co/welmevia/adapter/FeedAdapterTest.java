/*
 * Checks that FeedAdapter picks a separate view holder class for each kind of feed item: photo
 * shots, video shots, photo and video promotions, and both native ad types. Two helpers build
 * minimal Share objects carrying only the fields that choose the row. The test then gets each
 * position's view type from the adapter and creates a holder from it. The holder's class must
 * match the expected class at the same index.
 */
package co.welmevia.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import app.model.AdType;
import app.model.shot.MediaType;
import app.model.shot.ShotMedia;
import app.model.shot.ShotPromo;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;

import co.welmevia.adapter.challenge.viewholder.ChallengeAdmobNativeHolder;
import co.welmevia.adapter.challenge.viewholder.ChallengeNativeAdHolder;
import co.welmevia.adapter.challenge.viewholder.ChallengePromotionHolder;
import co.welmevia.adapter.challenge.viewholder.ChallengePromotionVideoHolder;
import co.welmevia.adapter.challenge.viewholder.ChallengeVideoHolder;
import co.welmevia.adapter.challenge.viewholder.ChallengeWowHolder;
import co.welmevia.app.AboutActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedAdapterTest {
    /**
     * Builds a share with one media entry of the given shot type and no share type set, the shape
     * of a plain shot.
     */
    private static Share shot(ShotType type) {
        ShareMedia m = new ShareMedia();
        m.setType(type);
        Share s = new Share();
        s.setMediaList(Collections.singletonList(m));
        return s;
    }

    /**
     * Builds an ad share of the given type; only when promoMedia is given does it get ad info,
     * whose media type is what separates a photo promotion from a video promotion.
     */
    private static Share ad(AdType type, MediaType promoMedia) {
        Share s = new Share();
        s.setShareType(type);
        if (promoMedia != null) {
            ShotMedia m = new ShotMedia();
            m.setType(promoMedia);
            ShotPromo p = new ShotPromo();
            p.setMedia(m);
            s.setAdInfo(p);
        }
        return s;
    }

    @Test
    public void eachShareTypeGetsItsOwnRow() {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        FeedAdapter adapter = new FeedAdapter(host, null);
        adapter.setItems(Arrays.asList(shot(ShotType.PHOTO_SHOT), shot(ShotType.VIDEO_SHOT),
                ad(AdType.PROMOTION, MediaType.PHOTO_SHOT), ad(AdType.PROMOTION, MediaType.VIDEO_SHOT),
                ad(AdType.ADMOB_NATIVE, null), ad(AdType.FACEBOOK_ADS, null)));
        // Expected holder classes, in the same order as the items passed to setItems.
        Class<?>[] rows = {ChallengeWowHolder.class, ChallengeVideoHolder.class, ChallengePromotionHolder.class,
                ChallengePromotionVideoHolder.class, ChallengeAdmobNativeHolder.class, ChallengeNativeAdHolder.class};
        FrameLayout parent = new FrameLayout(host);
        for (int i = 0; i < rows.length; i++) {
            // Going through getItemViewType and then onCreateViewHolder checks both the choice of
            // type and the mapping from type to holder.
            assertEquals(rows[i], adapter.onCreateViewHolder(parent, adapter.getItemViewType(i)).getClass());
        }
    }
}
