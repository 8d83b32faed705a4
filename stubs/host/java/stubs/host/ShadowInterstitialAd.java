// Host stand-in for the Google Mobile Ads interstitial: an ad loads at once and, when shown, opens and is closed by the user.
package stubs.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InterstitialAd.class)
public class ShadowInterstitialAd {
    /** How many interstitials have been on screen in this process. */
    public static int shown;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setAdUnitId(String id) {
    }

    @Implementation
    protected void setAdListener(AdListener l) { listener = l; }

    @Implementation
    protected boolean isLoaded() { return loaded; }

    @Implementation
    protected void loadAd(AdRequest request) {
        main.post(() -> { loaded = true; if (listener != null) listener.onAdLoaded(); });
    }

    @Implementation
    protected void show() {
        if (!loaded) return;
        loaded = false;
        shown++;
        main.post(() -> { if (listener != null) listener.onAdOpened(); });
        main.post(() -> { if (listener != null) listener.onAdClosed(); });
    }
}
