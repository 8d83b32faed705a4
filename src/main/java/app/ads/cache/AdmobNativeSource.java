/*
 * Loads AdMob unified native ads into a list shared by every instance and hands out random
 * entries. needsRefresh starts a batch load when the list is empty. The load callbacks report to
 * the cache listener once the batch ends or fails.
 */
package app.ads.cache;

import android.content.Context;

import co.welmevia.app.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.model.AdType;
import app.model2.Share;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdmobNativeSource extends AdSource {

    /**
     * Static, so loads and clear() affect every instance alike.
     */
    private static List<Share> nativeAds = new ArrayList<>();
    private AdLoader loader;

    public AdmobNativeSource(final Context context, final CacheListener listener) {
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.ad_native_unit_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Share share = new Share();
                share.setUnifiedNativeAd(unifiedNativeAd);
                share.setShareType(AdType.ADMOB_NATIVE);
                nativeAds.add(share);

                // A request for five ads calls this once per ad. The listener fires only when the
                // loader has stopped loading, on the last ad.
                if (!loader.isLoading()) {
                    listener.onLoaded();
                }
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                timber.log.Timber.e("Admob Native AdError :" + errorCode);
                // Failures also report, so the cache counter still advances.
                listener.onLoaded();
            }
        });

        loader = builder.build();
    }

    @Override
    public Share getItem() {
        // nextInt throws on zero, so an empty list must be ruled out with isEmpty first.
        int index = new Random().nextInt(nativeAds.size());
        return nativeAds.get(index);
    }

    @Override
    public boolean isEmpty() {
        return nativeAds == null || nativeAds.size() <= 0;
    }

    @Override
    public boolean needsRefresh() {
        if (isEnabled()) {
            if (isEmpty()) {
                if (!loader.isLoading()) {
                    loader.loadAds(new AdRequest.Builder().build(), 5);
                }

                // False while empty marks this source as still pending. A disabled source is
                // cleared and counts as done.
                return false;
            } else {
                return true;
            }
        } else {
            clear();
            return true;
        }
    }

    public void clear() {
        nativeAds.clear();
    }
}
