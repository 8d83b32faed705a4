/*
 * Supplies in-house promotions as an AdSource. Each instance fetches all promos for the stored
 * location, but only while the static list shared by every instance is empty. Of the results, it
 * keeps only promos marked visible on media detail. isLoaded is true once that list has entries,
 * and show() steps through it with an index kept per instance, opening each promo in
 * FullPromotionActivity after a delay. How often a promotion gets a slot comes from remote config
 * through getFrequency.
 */
package co.welmevia.ads.mediadetail;

import co.welmevia.application.WAApplication;
import co.welmevia.firebase.RemoteConfigManager;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.market.model.GeoSearchRequest;
import app.model.shot.ShotPromo;
import app.ui.base.Navigator;
import app.util.PrefsStore;

import common.util.thread.delay.DelayedRunner;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PromotionAdManager implements AdSource {

    private boolean enabled = false;
    private Navigator host;
    private int index = 0;
    /**
     * Static, so the list outlives any single manager. It is only added to while empty, and
     * nothing here clears it.
     */
    private static List<ShotPromo> promotions = new ArrayList<>();
    private ShotApiService api;
    /**
     * Guard kept per instance. A second fetchPromotions call while this instance's request is in
     * flight returns early, and each callback below sets it back to false.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    public PromotionAdManager(Navigator host) {
        this.host = host;
        api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        fetchPromotions();
    }

    private void fetchPromotions() {
        if (loading.get()) {
            return;
        }
        if (promotions != null && !promotions.isEmpty()) {
            return;
        }

        loading.set(true);
        GeoSearchRequest searchRequest = new GeoSearchRequest();
        searchRequest.setGeoCoordinate(PrefsStore.getLocation(WAApplication.getAppInstance()));

        api.getAllPromos(searchRequest).enqueue(new ResponseCallback<List<ShotPromo>>(null) {
            @Override
            protected void showError(String title, String message) {
                loading.set(false);
            }

            @Override
            public void onSuccess(Response<List<ShotPromo>> response) {
                List<ShotPromo> promos = response.body();
                // Another instance's request may have filled the shared list in the meantime.
                if (promos != null && PromotionAdManager.promotions.isEmpty()) {
                    for (ShotPromo promo : promos) {
                        // Only promos flagged for media detail are kept. A response with none of
                        // them leaves the list empty, isLoaded stays false, and a later instance
                        // will fetch again.
                        if (promo.isVisibleMediaDetail()) {
                            PromotionAdManager.promotions.add(promo);
                        }
                    }
                }
                loading.set(false);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                loading.set(false);
            }
        });
    }

    public AdType getType() {
        return AdType.PROMOTION;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void release() {
    }

    @Override
    public void show() {
        if (promotions != null && !promotions.isEmpty()) {
            new DelayedRunner().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The index wraps with a modulo: with 3 promos, successive shows display
                    // entries 0, 1, 2, 0 and so on. The index moves on only when the delayed
                    // runnable actually runs.
                    FullPromotionActivity.show(host, promotions.get(index % promotions.size()));
                    index++;
                }
            }, 500);
        }
    }

    @Override
    public boolean isLoaded() {
        return !(promotions == null || promotions.isEmpty());
    }

    @Override
    public long getFrequency() {
        // Read from remote config on every call. AdController shows a promotion only when its
        // shown count divided by this value leaves no remainder; with 3, that happens at counts 0,
        // 3 and 6.
        return RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.mediadetailPromotionStepSize);
    }
}
