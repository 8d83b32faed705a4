/*
 * Keeps one shared set of ad sources, refreshes them and tells a single outside listener when
 * enough of them are ready. All four sources report through one shared callback that bumps a
 * counter. refresh resets that counter and then pre-counts each source that is already stocked or
 * disabled.
 */
package app.ads.cache;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdCache {

    private static AdCache instance = null;
    /**
     * Insertion order is kept, so refresh visits the detail source before the timeline source.
     */
    private Map<AdType, AdSource> sources = new LinkedHashMap<>();
    private CacheListener listener;
    private AtomicInteger loadedCount = new AtomicInteger(0);

    private AdCache(Context context) {
        CacheListener loadListener = new CacheListener() {
            @Override
            public void onLoaded() {
                // Forward once all sources but one are ready
                int loaded = loadedCount.incrementAndGet();
                // With four sources the threshold is three. If refresh pre-counted two sources,
                // one more callback forwards. Each later callback also forwards, since the count
                // stays at or above three.
                if (listener != null && loaded >= sources.size() - 1) {
                    listener.onLoaded();
                }
            }
        };

        // The detail source loads first: only its own load keeps promotions for the detail feed, and the
        // timeline source shares the list it fetches.
        sources.put(AdType.PROMOTION_DETAIL, new PromotionDetailSource(loadListener));
        sources.put(AdType.PROMOTION_TIMELINE, new PromotionTimelineSource(loadListener));
        sources.put(AdType.ADMOB_NATIVE, new AdmobNativeSource(context, loadListener));
        sources.put(AdType.FACEBOOK_ADS, new FacebookAdsSource(context, loadListener));
    }

    public static AdCache getInstance(Context context) {
        if (instance == null) {
            instance = new AdCache(context);
        }

        return instance;
    }

    public Map<AdType, AdSource> getSources() {
        return sources;
    }

    public void refresh() {
        PromoFeed.loadPromoConfig();
        loadedCount.set(0);

        for (AdSource source : sources.values()) {
            if (source.needsRefresh()) {
                loadedCount.addAndGet(1);
            }
        }
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }
}
