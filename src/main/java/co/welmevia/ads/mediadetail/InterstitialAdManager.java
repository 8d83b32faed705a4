/*
 * Wraps a Google Mobile Ads InterstitialAd as an AdSource. The constructor starts loading an ad
 * right away, and the listener requests a fresh ad each time the shown one is closed, so isLoaded
 * tells AdController whether an ad is ready. The manager stays disabled until setEnabled(true) is
 * called, and its getFrequency is fixed at 0.
 */
package co.welmevia.ads.mediadetail;

import android.content.Context;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import common.util.thread.delay.DelayedRunner;
import app.log.Logger;

public class InterstitialAdManager implements AdSource {

    private InterstitialAd interstitialAd;
    private Context context;
    private boolean adLoading;
    private boolean enabled = false;

    public InterstitialAdManager(Context context) {
        this.context = context;
        this.loadInterstitial();
    }

    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(WAApplication.getAppInstance().getResources().getString(R.string.ad_interstitial_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                adLoading = false;
                // Asking for the next ad on close gives a later show() something loaded. Without
                // this, isLoaded would stay false after the first ad was displayed.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adLoading = false;
            }

            @Override
            public void onAdLeftApplication() {
                adLoading = false;
            }

            @Override
            public void onAdLoaded() {
                adLoading = false;
            }

            @Override
            public void onAdOpened() {
                // adLoading is true only from the open callback until the next close, failure,
                // leave-application or load callback clears it.
                adLoading = true;
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void release() {
        // Removing the listener stops the reload that a close would trigger; the ad object itself
        // is kept.
        interstitialAd.setAdListener(null);
    }

    @Override
    public void show() {
        // The display waits 500 ms. Any exception that interstitialAd.show() throws at that point
        // is logged and not passed on to the caller.
        new DelayedRunner().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd.show();
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }, 500);
    }

    public AdType getType() {
        return AdType.INTERSTITIAL;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    @Override
    public long getFrequency() {
        // Always 0 here. AdController takes the step size for slots only from the promotion
        // source.
        return 0;
    }
}
