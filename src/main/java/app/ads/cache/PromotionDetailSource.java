/*
 * Keeps its own filtered list and its own round-robin position. needsRefresh is inherited, but
 * through the overridden isEmpty it checks the filtered list.
 */
package app.ads.cache;

import app.model2.Share;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the same request and base list as the timeline source, but serves only promos marked
 * visible in media detail.
 */
public class PromotionDetailSource extends PromotionTimelineSource {

    private static List<Share> activeAds = new ArrayList<>();
    private int detailIndex = 0;

    public PromotionDetailSource(CacheListener listener) {
        super(listener);
    }

    @Override
    public Share getItem() {
        Share share = activeAds.get(detailIndex % activeAds.size());
        detailIndex++;
        return share;
    }

    @Override
    public boolean isEmpty() {
        return activeAds == null || activeAds.size() <= 0;
    }

    @Override
    public void clear() {
        super.clear();
        // Calling this also empties the shared list that the timeline source serves from.
        activeAds.clear();
    }

    @Override
    protected void notifyListener() {
        // Runs after the shared list is filled, or after a failed request with whatever the list
        // holds. Matching promos are appended before the cache is told.
        for (Share share : super.getAds()) {
            if (share.getAdInfo().isVisibleMediaDetail()) {
                activeAds.add(share);
            }
        }

        super.notifyListener();
    }
}
