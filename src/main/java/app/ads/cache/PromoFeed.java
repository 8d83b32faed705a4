/*
 * Builds feed lists that mix shares with promotion and ad cards. loadPromoConfig keeps a static
 * AdsVisibility from the server. The two inject methods set up three AdCache sources from remote
 * config and that cached visibility, then hand them to interleaveAds, which inserts cards at
 * regular slots. The detail variant uses slot offset 0 and the challenge visibility flag. The
 * timeline variant uses offset 1 and the general flag.
 */
package app.ads.cache;

import android.content.Context;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;
import co.welmevia.firebase.RemoteConfigManager;

import app.action.Action;
import app.action.ActionType;
import app.actions.ApiRequests;
import app.actions.AppActions;
import app.model.AdType;
import app.model.shot.AdsVisibility;
import app.model.shot.MediaType;
import app.model.shot.ShotMedia;
import app.model.shot.ShotPromo;
import app.model2.Share;
import app.model3.UserProfile;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class PromoFeed {

    /**
     * Null until the first fetchPromoConfig callback runs. After that it holds the server value,
     * or a default object on failure, and loadPromoConfig does not fetch again.
     */
    private static AdsVisibility promoCache;

    /**
     * A locally built card prompting the user to add a profile photo. It is only offered when the
     * profile is not ready.
     */
    private static Share buildPromoCard(Context context) {

        Share promo = new Share();
        ShotMedia m = new ShotMedia();
        m.setType(MediaType.PHOTO_SHOT);
        m.setUrl("https://assets.example/production/static/promo/promo3.webp");
        Action action = new Action();
        action.setText(context.getResources().getString(R.string.string_add_your_profile_photo));
        action.setType(ActionType.SET_PROFILE_PHOTO);
        ShotPromo p = new ShotPromo();
        p.setPromoText(context.getResources().getString(R.string.string_add_your_profile_photo_sp));
        p.setMedia(m);
        p.setAction(action);
        promo.setAdInfo(p);
        promo.setShareType(AdType.PROMOTION);
        return promo;
    }

    public static AdsVisibility loadPromoConfig() {

        // Non-blocking: the first call starts a fetch and returns null, and later calls return the
        // cache. Every call made before the response arrives starts another fetch, because the
        // cache is still null.
        if(promoCache == null) {
            ApiRequests.fetchPromoConfig(new ApiRequests.PromoConfigCallback() {
                @Override
                public void onLoaded(AdsVisibility v) {
                    promoCache = v;
                }
            });
        }

        return promoCache;
    }

    public static List<Share> injectDetailPromos(Context context, List<Share> shots, int start) {

        // add promo
        Share promo = null;
        // The profile-photo card is prepared only when a context is given and the profile is not
        // ready.
        if(context != null && !AppActions.isProfileReady(context)) {
            promo = buildPromoCard(context);
        }

        UserProfile user = PrefsStore.getUser(WAApplication.getAppInstance());
        // Ads are added only for logged-in users whose stored rank is above 1, or who have no
        // stored user. A rank-1 user gets the input list back unchanged.
        if (AppActions.isLoggedIn(WAApplication.getAppContext()) &&
                (user == null || user.getRank() > 1)
                )
        {

            // get config
            long ths_pos = RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.challengeSliderAdStepSize);
            // The casts assume AdCache maps each AdType key to the matching source class.
            PromotionDetailSource pa = (PromotionDetailSource) AdCache.getInstance(context).getSources().get(app.ads.cache.AdType.PROMOTION_DETAIL);
            FacebookAdsSource fs = (FacebookAdsSource) AdCache.getInstance(context).getSources().get(app.ads.cache.AdType.FACEBOOK_ADS);
            AdmobNativeSource as = (AdmobNativeSource) AdCache.getInstance(context).getSources().get(app.ads.cache.AdType.ADMOB_NATIVE);
            pa.setEnabled(true);
            // The value stored through setTimestamp is a slot spacing, which interleaveAds reads
            // back as each source's step.
            pa.setTimestamp(RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.challengeSliderPromotionStepSize));
            // AdMob and Facebook need both the remote switch and a cached promo config that allows
            // challenge-slider ads. While promoCache is null they stay disabled.
            as.setEnabled(RemoteConfigManager.getRemoteConfig().getBoolean(RemoteConfigManager.admobNativeOn) && promoCache != null && promoCache.isAdsVisibilityCh());
            as.setTimestamp(RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.admobNativeInterval));
            fs.setEnabled(RemoteConfigManager.getRemoteConfig().getBoolean(RemoteConfigManager.facebookAdsOn) && promoCache != null && promoCache.isAdsVisibilityCh());
            fs.setTimestamp(RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.facebookAdsInterval));


            return interleaveAds(shots, promo, pa, fs, as, ths_pos, 0, start);
        }
        else {
            return shots;
        }
    }

    public static List<Share> injectTimelinePromos(Context context, List<Share> shots, int start) {

        // add promo
        Share promo = null;
        if(context != null && !AppActions.isProfileReady(context)) {
            promo = buildPromoCard(context);
        }

        UserProfile user = PrefsStore.getUser(WAApplication.getAppInstance());
        if (AppActions.isLoggedIn(WAApplication.getAppContext()) &&
                (user == null || user.getRank() > 1)
                )
        {

            // get config
            long ths_pos = RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.timelineAdStepSize);
            PromotionTimelineSource pa = (PromotionTimelineSource) AdCache.getInstance(context).getSources().get(app.ads.cache.AdType.PROMOTION_TIMELINE);
            AdmobNativeSource as = (AdmobNativeSource) AdCache.getInstance(context).getSources().get(app.ads.cache.AdType.ADMOB_NATIVE);
            FacebookAdsSource fs = (FacebookAdsSource) AdCache.getInstance(context).getSources().get(app.ads.cache.AdType.FACEBOOK_ADS);

            pa.setEnabled(true);
            pa.setTimestamp(RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.timelinePromotionStepSize));
            // Same as the detail variant, except the general isAdsVisibility flag gates the two ad
            // networks.
            as.setEnabled(RemoteConfigManager.getRemoteConfig().getBoolean(RemoteConfigManager.admobNativeOn) && promoCache != null && promoCache.isAdsVisibility());
            as.setTimestamp(RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.admobNativeInterval));
            fs.setEnabled(RemoteConfigManager.getRemoteConfig().getBoolean(RemoteConfigManager.facebookAdsOn) && promoCache != null && promoCache.isAdsVisibility());
            fs.setTimestamp(RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.facebookAdsInterval));

            return interleaveAds(shots, promo, pa, fs, as, ths_pos, 1, start);
        }
        else {
            return shots;
        }
    }

    /*
     * Inserts ads into the share list at a specific interval.
     * `start` is the offset from the start of the shots list caused by results we know already.
     */
    public static List<Share> interleaveAds(List<Share> shots, Share promo, AdSource promoAds, AdSource fbAds, AdSource adMobAds, long ads_interval, int promo_idx, int start) {

        // A new list is built. The input shots list is only read.
        List<Share> feed = new ArrayList<>();

        // Unpack ad settings
        long pct = promoAds.getTimestamp();
        // Per-source steps counted in ad slots: a source is tried at slot positions divisible by
        // its step, and 0 means every slot.
        long adm = adMobAds.getTimestamp();
        long fbo = fbAds.getTimestamp();

        // A source counts only when it is enabled and has items.
        boolean promos_enabled = promoAds.isEnabled() && !promoAds.isEmpty();
        boolean fbads_enabled = fbAds.isEnabled() && !fbAds.isEmpty();
        boolean admob_enabled = adMobAds.isEnabled() && !adMobAds.isEmpty();

        // The interval is reduced by one and the promotion step raised by one. A remote interval
        // of 5 becomes 4, and a promotion step of 3 becomes 4.
        ads_interval--;
        if(pct != 0) pct++;
        int enabled_ct = (promos_enabled?1:0)+(admob_enabled?1:0)+(fbads_enabled?1:0);
        // With a single usable source all steps become 0, so that source fills every slot.
        if(enabled_ct == 1) {
            pct = 0; //special case when only one source exists, use it everywhere
            fbo = 0;
            adm = 0;
        }

        int position = 0;
        // Loops over start plus shots.size() positions. The first start positions stand for items
        // already shown, and position i maps to shots.get(i - start).
        for(int i = 0; i < shots.size() + start; i++) {

            // Add the next ad to the list at the interval
            if(ads_interval > 0 && enabled_ct > 0 && i % ads_interval == promo_idx && i != 0) {
                // A slot is any i other than 0 where i % interval equals promo_idx. With an
                // interval of 4 and promo_idx 1, slots fall at 1, 5, 9 and so on; with promo_idx 0
                // they fall at 4, 8 and so on.
                Share s = null;

                // Sources are tried in priority order: promotion, then AdMob, then Facebook. For
                // example, with a promotion step of 4 and an AdMob step of 0, slot 0 gets a
                // promotion, slots 1 to 3 get AdMob and slot 4 gets a promotion again.
                if(promos_enabled && (pct == 0 || position % pct == 0)) { // If promotions are enabled and this is the first time or requested position
                    // i == 1 is a slot only when promo_idx is 1 or the reduced interval is 1. The
                    // card replaces the pooled promotion only at that slot, and it is checked
                    // after the start test, so only the first page shows it.
                    if (i < start) {
                        // Positions before start get no ad
                        s = null;
                    } else if(promo != null && i == 1) {
                        // If there is a promo, and we are adding the first ad.
                        s = promo;
                    } else {
                        // getItem may return null, and then this slot stays empty.
                        s = promoAds.getItem();
                    }
                } else if(admob_enabled && (adm == 0 || position % adm == 0)) {
                    // Slots before start insert nothing but still advance position, so the source
                    // rotation lines up with the earlier page.
                    if(i < start) {
                        s = null;
                    }else {
                        s = adMobAds.getItem();
                    }
                } else if (fbads_enabled && (fbo == 0|| position % fbo == 0) && i >= start) {
                    s = fbAds.getItem();
                }

                if(s != null) {
                    feed.add(s);
                }

                // Count this ad slot, whether or not a card was inserted
                position++;
            }

            // Add the original item for this position
            if(i >= start) {
                // Offsets back into the caller's list, since positions before start have no share
                // here.
                feed.add(shots.get(i - start));
            }
        }

        return feed;
    }
}
