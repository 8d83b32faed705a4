// Host stand-in for the Audience Network native ads: a load of the ads manager gives at once one native ad with a title,
// body, social context, call to action, and an icon and media that show when the ad is registered with its views.
package stubs.host;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdsManager;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(NativeAdsManager.class)
public class ShadowNativeAdsManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private NativeAdsManager.Listener listener;
    private NativeAd ad;

    @Implementation
    protected void setListener(NativeAdsManager.Listener l) { listener = l; }

    @Implementation
    protected void loadAds(NativeAdBase.MediaCacheFlag flag) {
        main.post(() -> { ad = Shadow.newInstanceOf(NativeAd.class); listener.onAdsLoaded(); });
    }

    @Implementation
    protected int getUniqueNativeAdCount() { return ad == null ? 0 : 1; }

    @Implementation
    protected NativeAd nextNativeAd() { return ad; }

    /** The ad's texts. */
    @Implements(NativeAdBase.class)
    public static class Ad {
        @Implementation
        protected String getAdvertiserName() { return "Stand-in advertiser"; }

        @Implementation
        protected String getAdBodyText() { return "A native ad of the stand-in Audience Network."; }

        @Implementation
        protected String getAdSocialContext() { return "Liked by people near you"; }

        @Implementation
        protected boolean hasCallToAction() { return true; }

        @Implementation
        protected String getAdCallToAction() { return "Learn more"; }

        @Implementation
        protected String getSponsoredTranslation() { return "Sponsored"; }

        @Implementation
        protected void unregisterView() {
        }

        @Implementation
        protected void destroy() {
        }
    }

    /** Registered with its views, the ad fills its media and icon. */
    @Implements(NativeAd.class)
    public static class Native extends Ad {
        @Implementation
        protected void registerViewForInteraction(View view, MediaView media, MediaView icon, List<View> clickable) {
            media.setBackground(new ColorDrawable(0xff3b5998));
            icon.setBackground(new ColorDrawable(0xff8b9dc3));
        }
    }
}
