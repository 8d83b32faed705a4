/*
 * Fetches promotions for the stored location and serves them in rotation. The promo list and the
 * loading flag are static, so this source and the detail subclass read one list and only one
 * request runs at a time. Each instance keeps its own position and listener. Every outcome of the
 * request notifies the listener and then clears the flag.
 */
package app.ads.cache;

import co.welmevia.application.WAApplication;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.market.model.GeoSearchRequest;
import app.model.shot.ShotPromo;
import app.model.AdType;
import app.model2.Share;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

public class PromotionTimelineSource extends AdSource {

    private static List<Share> ads = new ArrayList<>();
    /**
     * Whichever source's needsRefresh runs first sends the request; the other sees the flag and
     * waits.
     */
    private static AtomicBoolean loading = new AtomicBoolean(false);

    private int index = 0;
    private CacheListener listener;
    private ShotApiService api;

    public PromotionTimelineSource(CacheListener listener) {
        this.listener = listener;
        api = RetrofitClient.getRetrofit().create(ShotApiService.class);
    }

    @Override
    public Share getItem() {
        // Round-robin: with three promos, calls return entries 0, 1, 2, 0. An empty list makes the
        // modulo throw, so check isEmpty first.
        Share share = ads.get(index % ads.size());
        index++;
        return share;
    }

    @Override
    public boolean isEmpty() {
        return ads == null || ads.size() <= 0;
    }

    @Override
    public boolean needsRefresh() {
        if (isEnabled()) {
            if (isEmpty()) {
                if (!loading.get()) {
                    loading.set(true);

                    GeoSearchRequest geoSearchRequest = new GeoSearchRequest();
                    geoSearchRequest.setGeoCoordinate(PrefsStore.getLocation(WAApplication.getAppInstance()));

                    api.getAllPromos(geoSearchRequest).enqueue(new ResponseCallback<List<ShotPromo>>(null) {
                        @Override
                        protected void showError(String title, String error) {
                            // Errors still notify, so the cache counter advances. The flag is
                            // cleared only after notifying, so a refresh made from the callback
                            // starts no second request.
                            notifyListener();
                            loading.set(false);
                        }

                        @Override
                        public void onSuccess(Response<List<ShotPromo>> response) {
                            // Replaces the shared list, so a repeated load does not add the
                            // same promos twice.
                            ads.clear();
                            for (ShotPromo promo : response.body()) {
                                Share share = new Share();
                                share.setAdInfo(promo);
                                share.setShareType(AdType.PROMOTION);
                                ads.add(share);
                            }

                            notifyListener();
                            loading.set(false);
                        }

                        @Override
                        protected void handleNetworkError(Throwable t) {
                            notifyListener();
                            loading.set(false);
                        }
                    });
                }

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
        ads.clear();
    }

    public List<Share> getAds() {
        return ads;
    }

    /**
     * Overridden by the detail source to filter promos before the listener hears.
     */
    protected void notifyListener() {
        listener.onLoaded();
    }
}
