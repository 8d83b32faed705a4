package co.welmevia.ads.mediadetail;

import co.welmevia.firebase.RemoteConfigManager;

import app.ads.cache.PromoFeed;
import app.model.shot.AdsVisibility;
import app.ui.base.Navigator;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks a promotion or an interstitial on user actions. Promotions are always enabled;
 * interstitials are enabled only when the promo config allows ads in media detail.
 */
public class AdController {

    private Map<AdSource.AdType, AdSource> adsByType;
    private Navigator host;
    public static boolean forceShow;
    private int impressions = 0;
    private long frequency;

    private InterstitialAdManager interstitial;
    private PromotionAdManager promotion;

    private int shown = 0;

    public AdController(Navigator host) {
        adsByType = new HashMap<>();
        this.host = host;
        // A step size of 0 turns off all ads, because onAction then never shows anything.
        this.frequency = RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.mediadetailAdStepSize);

        interstitial = new InterstitialAdManager(host.getContext());
        promotion = new PromotionAdManager(host);

        AdsVisibility visibility = PromoFeed.loadPromoConfig();
        interstitial.setEnabled(visibility != null && visibility.isAdsVisibilityMd());
        promotion.setEnabled(true);

        adsByType.put(interstitial.getType(), interstitial);
        adsByType.put(promotion.getType(), promotion);
    }

    public void releaseAll(){
        for(AdSource source : adsByType.values()){
            source.release();
        }
    }

    // Once enough actions have passed, a promotion takes every getFrequency()-th slot; otherwise an interstitial is tried.
    public void onAction() {
        impressions++;
        if (frequency != 0 && impressions >= frequency) {
            AdSource promotion = adsByType.get(AdSource.AdType.PROMOTION);
            if (promotion != null && promotion.isEnabled() && promotion.isLoaded()) {
                // shown starts at 0, so the first slot goes to a promotion. With step 3, counts 0,
                // 3 and 6 pick one, and the other counts fall through to the interstitial.
                if ((shown % promotion.getFrequency()) == 0) {
                    promotion.show();
                    impressions = 0;
                    shown++;
                    return;
                }
            }

            AdSource interstitialad = adsByType.get(AdSource.AdType.INTERSTITIAL);
            if (interstitialad != null && interstitialad.isEnabled() && interstitialad.isLoaded()) {
                interstitialad.show();
                impressions = 0;
                // Impressions reset only when something is shown; if neither source is ready,
                // impressions keeps growing and the next action tries again.
                shown++;
            } else if (promotion != null && promotion.isEnabled() && promotion.isLoaded()) {
                // No interstitial is available, so hand the next slot back to the promotion.
                shown = 0;
            }
        }
    }


}
