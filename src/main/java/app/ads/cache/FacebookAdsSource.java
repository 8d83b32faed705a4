/*
 * Loads Audience Network native ads into a list shared by all instances and serves random entries.
 * The constructor sets test devices by build mode and registers a manager listener. needsRefresh
 * triggers a load when the list is empty, and both success and error report to the cache listener.
 */
package app.ads.cache;

import android.content.Context;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdsManager;

import app.model.AdType;
import app.model2.Share;
import app.util.BuildMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FacebookAdsSource extends AdSource {

    private static List<Share> facebookAds = new ArrayList<>();
    private NativeAdsManager manager;

    public FacebookAdsSource(final Context context, final CacheListener listener) {
        // Non-release builds register two test device ids; release builds clear any that were set.
        if (!BuildMode.isRelease()) {
            AdSettings.addTestDevice("TEST_DEVICE_ID_1");
            AdSettings.addTestDevice("TEST_DEVICE_ID_2");
        } else {
            AdSettings.clearTestDevices();
        }

        // Asks the manager for up to 30 ads per load.
        manager = new NativeAdsManager(context, context.getString(R.string.facebook_placement_id), 30);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Each unique ad is pulled once with nextNativeAd, wrapped in a Share and appended
                // to the shared list.
                for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
                    Share share = new Share();
                    share.setNativeAd(manager.nextNativeAd());
                    share.setShareType(AdType.FACEBOOK_ADS);
                    facebookAds.add(share);
                }

                listener.onLoaded();
            }

            @Override
            public void onAdError(AdError adError) {
                timber.log.Timber.e("Facebook AdError :" + adError.getErrorCode() + " " + adError.getErrorMessage());
                // Errors also report, so the cache counter advances.
                listener.onLoaded();
            }
        });
    }

    @Override
    public Share getItem() {
        // nextInt throws on an empty list, so check isEmpty first.
        int index = new Random().nextInt(facebookAds.size());
        return facebookAds.get(index);
    }

    @Override
    public boolean isEmpty() {
        return facebookAds == null || facebookAds.size() <= 0;
    }

    @Override
    public boolean needsRefresh() {
        if (isEnabled()) {
            if (isEmpty()) {
                // No load starts when the SDK reports the app is in its ads process. False is
                // still returned, so the source stays pending.
                if (!AudienceNetworkAds.isInAdsProcess(WAApplication.getAppInstance())) {
                    manager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
                }

                return false;
            } else {
                return true;
            }
        } else {
            // A disabled source is emptied and returns true, so the cache counts it as ready.
            clear();
            return true;
        }
    }

    public void clear() {
        facebookAds.clear();
    }
}
