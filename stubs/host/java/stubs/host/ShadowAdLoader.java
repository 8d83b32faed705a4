// Host stand-in for the Google Mobile Ads native ads: a load gives at once one native ad with a headline, body and call to action,
// and the native ad view shows it in the views the app gives it.
package stubs.host;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(AdLoader.class)
public class ShadowAdLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
    private boolean loading;

    @Implementation
    protected void loadAds(AdRequest request, int count) {
        loading = true;
        // Every load gives exactly one ad in a single main-looper task, whatever the count asks
        // for, and ignores the request; it never fails, whereas the SDK may return up to count ads
        // or a failure.
        main.post(() -> { loading = false; listener.onUnifiedNativeAdLoaded(new Ad()); });
    }

    @Implementation
    protected boolean isLoading() { return loading; }

    /** The builder keeps the native ad listener for the loader it builds. */
    @Implements(AdLoader.Builder.class)
    public static class Builder {
        @RealObject private AdLoader.Builder real;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

        @Implementation
        protected void __constructor__(Context context, String adUnitId) {
        }

        @Implementation
        protected AdLoader.Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener l) { listener = l; return real; }

        /**
         * The ad listener is dropped, so the app never gets failure, click or impression
         * callbacks, which the SDK would deliver to it.
         */
        @Implementation
        protected AdLoader.Builder withAdListener(AdListener l) { return real; }

        @Implementation
        protected AdLoader build() {
            AdLoader loader = Shadow.newInstanceOf(AdLoader.class);
            ((ShadowAdLoader) Shadow.extract(loader)).listener = listener;
            return loader;
        }
    }

    /** The ad view keeps the asset views the app filled; there is no SDK behind it to hand the ad to. */
    @Implements(UnifiedNativeAdView.class)
    public static class AdView extends ShadowViewGroup {
        /**
         * The ad is not registered with the view, so clicks and impressions on its asset views are
         * not recorded, unlike the SDK.
         */
        @Implementation
        protected void setNativeAd(UnifiedNativeAd ad) {
        }
    }

    /** The ad: its texts; it has no images, video or mediation. */
    static class Ad extends UnifiedNativeAd {
        public String getHeadline() { return "Stand-in AdMob ad"; }
        public String getBody() { return "A native ad of the stand-in ad network."; }
        public String getCallToAction() { return "Open"; }
        public String getAdvertiser() { return "Stand-in advertiser"; }
        public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
        public NativeAd.Image getIcon() { return null; }
        public Double getStarRating() { return null; }
        public String getStore() { return null; }
        public String getPrice() { return null; }
        public VideoController getVideoController() { return null; }
        public NativeAd.AdChoicesInfo getAdChoicesInfo() { return null; }
        public String getMediationAdapterClassName() { return null; }
        public boolean isCustomMuteThisAdEnabled() { return false; }
        public List<MuteThisAdReason> getMuteThisAdReasons() { return Collections.emptyList(); }
        public void muteThisAd(MuteThisAdReason reason) { }
        public void setMuteThisAdListener(MuteThisAdListener l) { }
        public Bundle getExtras() { return new Bundle(); }
        public void destroy() { }
        public void setUnconfirmedClickListener(UnconfirmedClickListener l) { }
        public void cancelUnconfirmedClick() { }
        public void enableCustomClickGesture() { }
        public boolean isCustomClickGestureEnabled() { return false; }
        public void recordCustomClickGesture() { }
        public void performClick(Bundle b) { }
        public boolean recordImpression(Bundle b) { return true; }
        public void reportTouchEvent(Bundle b) { }
        public MediaContent getMediaContent() { return null; }
        protected Object zzjo() { return null; }
        public Object zzjt() { return null; }
        public ResponseInfo getResponseInfo() { return null; }
        public void setOnPaidEventListener(OnPaidEventListener l) { }
    }
}
