// Host stand-in for the Google Mobile Ads rewarded video network: an ad loads at once and, when shown, plays to its end and pays one reward.
package stubs.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MobileAds.class)
public class ShadowMobileAds {
    @Implementation
    protected static void initialize(Context context, String appId) {
    }

    /** The members RewardedAdLoader calls: loadAd, isLoaded, show, setRewardedVideoAdListener, pause/resume/destroy. */
    @Implementation
    protected static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        RewardedVideoAdListener[] listener = new RewardedVideoAdListener[1];
        boolean[] loaded = new boolean[1];
        RewardItem reward = new RewardItem() {
            public String getType() { return "coins"; }
            public int getAmount() { return 1; }
        };
        return (RewardedVideoAd) Proxy.newProxyInstance(RewardedVideoAd.class.getClassLoader(), new Class<?>[]{RewardedVideoAd.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "setRewardedVideoAdListener": listener[0] = (RewardedVideoAdListener) a[0]; break;
                case "isLoaded": return loaded[0];
                case "loadAd": main.post(() -> { loaded[0] = true; listener[0].onRewardedVideoAdLoaded(); }); break;
                // Showing plays the whole sequence at once in one main-looper task and always pays
                // the single fixed reward above; it never fails or closes early.
                case "show":
                    loaded[0] = false;
                    main.post(() -> {
                        listener[0].onRewardedVideoAdOpened();
                        listener[0].onRewardedVideoStarted();
                        listener[0].onRewardedVideoCompleted();
                        listener[0].onRewarded(reward);
                        listener[0].onRewardedVideoAdClosed();
                    });
                    break;
                // pause, resume and destroy do nothing here.
                default: break;
            }
            return null;
        });
    }
}
