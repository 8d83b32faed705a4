/*
 * Runs a discovery screen that combines a map of clustered photo shares with a searchable list of
 * places. Once the map is ready, each camera stop asks the shot service for shares in the visible
 * box, filters them by zoom and by overlap with shares already drawn, and hands the rest to the
 * cluster manager. The renderer shows a marker only after its round image loads, and then records
 * it in PoiHistory and markersById. The list pages through trend places or shows autocomplete
 * predictions, and picking one moves the camera and opens a quick view. Search is driven by
 * EventBus events, so showResults and the page key depend on which request ran last.
 */
package co.welmevia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.PlaceSearchAdapter;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.ShareQuickViewLayout;
import co.welmevia.firebase.RemoteConfigManager;
import co.welmevia.helpers.CircleCropBorder;
import co.welmevia.helpers.ClusterAlgorithm;
import co.welmevia.helpers.EndlessScrollListener;
import co.welmevia.helpers.LocationHelper;
import co.welmevia.helpers.recyclerview.ItemClickListener;
import co.welmevia.helpers.recyclerview.RecyclerTouchListener;
import co.welmevia.map.GoogleMapsClient;
import co.welmevia.map.LocationFetcher;
import co.welmevia.map.MapShotFilter;
import co.welmevia.map.PlacesService;
import co.welmevia.map.PoiHistory;
import co.welmevia.map.PoiQuickViewLayoutV2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.PointOfInterest;
import com.google.android.libraries.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.geo.MapBounds;
import app.model.geo.OptionalGeoPoint;
import app.model.geo.SearchRequest;
import app.image.ImageHelper;
import app.model.GeoBox;
import app.model2.Follow;
import app.model2.GeoPoint;
import app.model2.Poi;
import app.model2.Share;
import app.geo.LatLng2;
import app.autocomplete.AutocompleteResponse;
import app.autocomplete.Prediction;
import app.autocomplete.StructuredFormatting;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.util.AppUtils;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.util.ScreenUtils;
import app.core.widget.gesture.drag.DragController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class DiscoverFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnPoiClickListener, View.OnClickListener,
        ClusterManager.OnClusterClickListener<Share>, ClusterManager.OnClusterItemClickListener<Share> {
    /**
     * Holds the query of the latest search event; autocomplete replies for any other query are
     * ignored, and resetSearch sets it back to null.
     */
    public String searchQuery;
    /**
     * Holds the bounds built by the last buildSearchRequest call; each call replaces it.
     */
    MapBounds searchRequest;
    private ImageView myLocationButton, searchPlacesButton;
    private ProgressBar loadingBar;
    private ClusterManager<Share> clusterManager;
    /**
     * The algorithm is created with the field and installed on the cluster manager in onMapReady.
     */
    private ClusterAlgorithm clusterAlgorithm = new ClusterAlgorithm<>();
    MapShotFilter clusterHelper = new MapShotFilter();
    private GoogleMap map;
    /**
     * Starts true and is overwritten in onCreate when arguments exist. Limited mode locks zoom at
     * 7, hides the location and search buttons, and shows a single share instead of the
     * marker-aware view.
     */
    private boolean isLimitedMode = true;
    private ShotApiService apiService;
    private ShareQuickViewLayout shareQuickView;
    private PoiQuickViewLayoutV2 poiQuickView;
    /**
     * The in-flight map-area request, kept so a camera move can cancel it before its reply adds
     * items for an old viewport.
     */
    private Call<List<Share>> pendingCall;
    private DragController quickViewController;
    private RelativeLayout searchLayout, destinationLayout;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    EndlessScrollListener scrollListener;
    private PlaceSearchAdapter adapter;

    /**
     * Maps share id to its rendered marker; only the renderer fills it, and a forced refresh
     * clears it.
     */
    HashMap<Long, Marker> markersById = new HashMap<>();
    /**
     * -1 never equals a real zoom, so the first camera-idle always counts as a zoom change and
     * forces a refresh.
     */
    private float lastZoom = -1;
    private Marker selectedMarker;

    /**
     * Keeps at most one selected marker on the map by removing the previous one before adding the
     * new pin.
     */
    private void showMarker(double lat, double lng) {
        removeSelectedMarker();

        // zIndex 1 draws the pin above the share markers, and anchor 0.5/0.5 centres the icon on
        // the point.
        selectedMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .zIndex(1)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_custom_marker_red))
                .anchor(0.5f, 0.5f));
    }

    /**
     * Returns early when the map is not ready or the fragment is detached or hidden, so background
     * fragments send no requests.
     */
    private void loadMapPlaces() {
        if (map == null || !isAdded() || !isUserVisible()) return;

        // Re-clusters right away so items cleared by a forced refresh disappear before the network
        // reply arrives.
        clusterManager.cluster();

        pendingCall = apiService.getMapAreaShots(buildSearchRequest());
        pendingCall.enqueue(new ResponseCallback<List<Share>>(null) {
            @Override
            public void onSuccess(Response<List<Share>> response) {
                List<Share> shots = response.body();
                timber.log.Timber.d("Map Shot count" + shots.size());

                // The reply is first merged into history by refreshItems, and the refreshed
                // results, not the raw reply, are thinned for the current zoom by MapShotFilter.
                List<Share> zoomFiltered = MapShotFilter.getFilteredShots(refreshItems(shots, false), map.getCameraPosition().zoom);
                // Drops shares that would overlap on screen a share already inside the tracked
                // bounds, so the map does not stack markers on top of each other.
                List<Share> filteredShots = excludeVisibleItems(zoomFiltered);

                clusterManager.addItems(filteredShots);
                clusterManager.cluster();
            }
        });
    }

    /**
     * Builds a request for page 0 with an empty keyword and a record count of 0, covering the
     * visible region and sized by how many grid cells fit on the screen.
     */
    private SearchRequest buildSearchRequest() {
        VisibleRegion vr = map.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = vr.latLngBounds;
        // The first point takes the north latitude and west longitude (top-left), and the second
        // takes the south latitude and east longitude (bottom-right).
        GeoBox box = new GeoBox(new GeoPoint(latLngBounds.northeast.latitude, latLngBounds.southwest.longitude), new GeoPoint(latLngBounds.southwest.latitude, latLngBounds.northeast.longitude));
        SearchRequest request = new SearchRequest();
        // The screen is split into cells of CODE_125 pixels, with integer division dropping partial
        // cells. For example, a 1080 px width with 120 px items gives 9 columns.
        int col = ScreenUtils.getRealWidth() / PrefsStore.CODE_125;
        int rows = ScreenUtils.getRealHeight() / PrefsStore.CODE_125;

        searchRequest = new MapBounds();
        searchRequest.setBottomRight(new app.model.geo.GeoPoint(box.getBottomRight().getLat(), box.getBottomRight().getLon()));
        searchRequest.setTopLeft(new app.model.geo.LatLng2(box.getTopLeft().getLat(), box.getTopLeft().getLon()));
        request.setMapBound(searchRequest);
        request.setPage(0);
        request.setColumn(col);
        request.setKeyword("");
        request.setRow(rows);
        request.setRecordCount(0);
        // Sends the stored user location when one exists; otherwise sends an OptionalGeoPoint
        // built without coordinates.
        if (PrefsStore.hasLocation(WAApplication.getAppInstance())) {
            request.setLocation(new OptionalGeoPoint(PrefsStore.getLocation(WAApplication.getAppInstance()).getLatitude(), PrefsStore.getLocation(WAApplication.getAppInstance()).getLongitude()));
        } else {
            request.setLocation(new OptionalGeoPoint());
        }

        return request;
    }

    private void toggleMyLocation(boolean enabled) {
        if (map != null) map.setMyLocationEnabled(enabled);
    }

    /**
     * Picks the share with the highest like score to stand for a tapped cluster. A null score
     * counts as 0, so for scores 3 and null the share with 3 wins.
     */
    private Share largestClusterItem(Cluster<Share> cluster) {
        return Collections.max(cluster.getItems(), (shot1, shot2) -> {
            // intValue() truncates the score to a whole number before it is compared, so 2.9 and
            // 2.1 compare as equal.
            long likes1 = shot1.getLikeScore() == null ? 0 : shot1.getLikeScore().intValue();
            long likes2 = shot2.getLikeScore() == null ? 0 : shot2.getLikeScore().intValue();

            return likes1 < likes2 ? -1 : likes1 == likes2 ? 0 : 1;
        });
    }

    /**
     * Fetches one page of trend places for the list. A null page gives the first page, and a
     * follow id continues after that item.
     */
    private void loadPage(final Long page) {
        ShotApiService shotApiService = RetrofitClient.getRetrofit().create(ShotApiService.class);

        // visibleBounds returns null until onMapReady has stored the map, so the request then
        // falls back to a box with both corners at 0,0.
        GeoBox box = visibleBounds();
        // when the map is not available yet
        if (box == null) {
            GeoPoint geoPoint = new GeoPoint();
            geoPoint.setLat(0.0);
            geoPoint.setLon(0.0);

            GeoPoint geoPoint2 = new GeoPoint();
            geoPoint2.setLat(0.0);
            geoPoint2.setLon(0.0);

            box = new GeoBox(geoPoint, geoPoint2);
        }
        // Attaches the stored user location to the box whatever bounds were used.
        box.setCoordinate(PrefsStore.getLocation(WAApplication.getAppContext()));
        Call<List<Follow>> call = shotApiService.getTrendPlaces(page, box);

        // Errors and network failures hide the spinner and show the list again, so the screen does
        // not stay on the loading state.
        call.enqueue(new ResponseCallback<List<Follow>>(getBaseActivity()) {

            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
                recyclerView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<List<Follow>> response) {
                // Each Follow is turned into a Prediction that carries its Poi and follow state,
                // so list rows from trend places and from autocomplete share one adapter type.
                if (response != null && response.isSuccessful()) {

                    List<Follow> result = response.body();

                    List<Prediction> predictions = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        Follow res = result.get(i);
                        Prediction prediction = new Prediction(new StructuredFormatting(res.getPoi().getPoiName(), res.getPoi().getFormattedName()), res.getPoi().getPlaceId(), res.getPoi().getPoiCoordinate());
                        prediction.setPoi(res.getPoi());
                        prediction.setFollowState(res.getFollowStatus());
                        predictions.add(prediction);
                    }

                    // Passes the raw Follow list along so showResults can append it and
                    // loadNextPage can read the last follow id.
                    showResults(predictions, result);
                }
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                recyclerView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a tapped list row. A place id loads the full place from the server; otherwise a stored
     * coordinate just moves the camera to zoom 12 and drops a pin.
     */
    private void openSearchResult(Prediction poi) {
        Analytics.mapSearchSelect(poi.getPlaceId());
        if (poi.getPlaceId() != null) {
            loadPlaceDetails(poi.getPlaceId());
        } else if (poi.getPreCoordinate() != null) {
            if (map == null) return;
            double lat = poi.getPreCoordinate().getLatitude();
            double lng = poi.getPreCoordinate().getLongitude();

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12));
            showMarker(lat, lng);
        }
    }

    /**
     * With location permission the camera goes to the last known fix at zoom 15. Without it,
     * LocationFetcher supplies a location and the camera moves to zoom 7, the same level limited
     * mode locks to.
     */
    private void moveToInitialLocation() {
        if (PermissionUtils.hasLocationPermission()) {
            moveToCurrentLocation();
        } else {
            LocationFetcher.fetchLocation(new LocationFetcher.LocationCallback2() {
                @Override
                public void onLocation(LatLng2 location) {
                    if (map != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.libraries.maps.model.LatLng(location.getLatitude(), location.getLongitude()), 7));
                    }
                }

                @Override
                public void onError() {
                    // With no location at all, the map content is loaded at the current camera
                    // position.
                    loadMapPlaces();
                }
            });
        }
    }

    /**
     * The flag is stored under "isLimitedMode" and read back in onCreate, so it survives fragment
     * recreation through the arguments bundle.
     */
    public static DiscoverFragment newInstance(boolean isLimitedMode) {
        DiscoverFragment f = new DiscoverFragment();
        Bundle args = new Bundle();
        args.putBoolean("isLimitedMode", isLimitedMode);
        f.setArguments(args);
        return f;
    }

    @Override
    public boolean onClusterItemClick(Share item) {
        showPlaceDetails(item);
        return true;
    }

    /**
     * Limited mode shows only the tapped share. Otherwise all item and cluster markers currently
     * drawn are passed along with the share.
     */
    private void showPlaceDetails(Share share) {
        //Show ShareQuickView
        if (isLimitedMode) {
            AppActions.showShareQuickView(share, shareQuickView, "76092");
        } else {
            ArrayList<Marker> markers = new ArrayList<>();
            markers.addAll(clusterManager.getMarkerCollection().getMarkers());
            markers.addAll(clusterManager.getClusterMarkerCollection().getMarkers());
            AppActions.showMapShareView(markers, share, shareQuickView, "76092");
        }
        shareQuickView.show();
    }

    private void clearMap() {
        if (map != null) map.clear();
    }

    private void removeSelectedMarker() {
        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }
    }

    private void loadAutocomplete(String query) {
        PlacesService placesService = GoogleMapsClient.getRetrofit().create(PlacesService.class);
        // An empty query sends no request and leaves the current list as it is.
        if (query.isEmpty()) return;
        // The Places key is read from Remote Config on each call, and the reply language follows
        // the app language code.
        Call<AutocompleteResponse> call = placesService.autocomplete(RemoteConfigManager.getRemoteConfig().getString(RemoteConfigManager.placesKey), query, AppUtils.getLanguageCode());
        call.enqueue(new ResponseCallback<AutocompleteResponse>(null) {

            @Override
            protected void onSuccess(Response<AutocompleteResponse> response) {
                super.onSuccess(response);
                // A late reply for an older or reset query is dropped.
                if (!query.equals(searchQuery)) return;

                // Statuses other than OK and ZERO_RESULTS are only logged with the request URL;
                // the predictions in the body are still processed below.
                if (!response.body().getStatus().equals("OK") && !response.body().getStatus().equals("ZERO_RESULTS")) {
                    timber.log.Timber.i("Google Place API Query url " + response.raw().request().url().toString());

                    timber.log.Timber.e(new Throwable("Google Place API Query Autocomplete status code " + response.body().getStatus()));

                }
                List<Prediction> predictions = new ArrayList<>();

                // Predictions without a place id are dropped, because openSearchResult uses the id
                // to load details.
                for (Prediction prediction : response.body().getPredictions()) {
                    if (prediction.getPlaceId() != null) predictions.add(prediction);
                }

                showResults(predictions, null);
            }
        });
    }

    /**
     * Appends only when a page key is set and trend results were passed; autocomplete passes null,
     * so it always replaces the list and empties results. For example, after an autocomplete reply
     * results is empty, and loadNextPage then loads nothing.
     */
    private void showResults(List<Prediction> predictions, List<Follow> result) {
        if (nextPageKey != null && result != null) {
            results.addAll(result);
            adapter.addItems(predictions);
            adapter.notifyDataSetChanged();
        } else {
            results = new ArrayList<>();
            if (result != null) results.addAll(result);
            adapter.setItems(predictions);
            adapter.notifyDataSetChanged();
        }

        searchLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Turns on the blue location dot and moves to the last known fix. A null fix, such as on a
     * device with no recent location, leaves the camera where it is.
     */
    private void moveToCurrentLocation() {
        if (PermissionUtils.hasLocationPermission()) {
            toggleMyLocation(true);

            FusedLocationProviderClient lf = LocationServices.getFusedLocationProviderClient(getActivity());
            lf.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null && map != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.libraries.maps.model.LatLng(location.getLatitude(), location.getLongitude()), 15));
                    }
                }
            });
        }
    }

    /**
     * Works in two passes: it collects history shares whose location lies inside clusterHelper's
     * bounds, then keeps each incoming item that overlaps none of them in screen pixels. The cost
     * grows with items times visible shares.
     */
    public List<Share> excludeVisibleItems(List<Share> items) {
        List<Share> visible = new ArrayList<>();
        List<Share> filtered = new ArrayList<>();

        for (Map.Entry<Long, Share> entry : PoiHistory.entriesById.entrySet()) {
            Share share = entry.getValue();


            if (clusterHelper.isInBounds(share.getLocation())) {
                visible.add(share);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            Share item = items.get(i);
            boolean isApproximatelyHidden = false;

            // Stops at the first overlap, since one hidden match is enough to drop the item.
            for (int j = 0; j < visible.size(); j++) {
                Share lastHiddenItem = visible.get(j);
                isApproximatelyHidden = MapShotFilter.overlaps(item.getLocation(), lastHiddenItem.getLocation(), map.getProjection());
                if (isApproximatelyHidden) {
                    isApproximatelyHidden = true;
                    break;
                }
            }

            if (!isApproximatelyHidden) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Returns null before the map is ready, and callers such as loadPage must handle that.
     */
    public GeoBox visibleBounds(){
        if(map == null) return null;
        VisibleRegion vr = map.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = vr.latLngBounds;
        // Despite their names, these points hold the top-left and bottom-right corners, the same
        // order buildSearchRequest uses.
        GeoPoint northeast = new GeoPoint(latLngBounds.northeast.latitude, latLngBounds.southwest.longitude);
        GeoPoint southwest = new GeoPoint(latLngBounds.southwest.latitude, latLngBounds.northeast.longitude);

        return new GeoBox(northeast, southwest);
    }


    /**
     * Merges shots into the shared history and recomputes the bounds from the current camera. The
     * filtered list is taken before a forced clear, so the caller still gets results from the old
     * history.
     */
    public List<Share> refreshItems(List<Share> shots, boolean force) {
        PoiHistory.addAll(shots);
        clusterHelper.updateBounds(map);

        List<Share> filtered;
        // Locks the history list while reading and clearing, since PoiHistory is static and shared
        // beyond this fragment.
        synchronized (PoiHistory.entries) {
            filtered = excludeVisibleItems(clusterHelper.getResults());
            // A forced refresh, as on a zoom change, empties the history map, the cluster items
            // and the marker index, so later replies are re-rendered at the new zoom.
            if (force) {
                PoiHistory.entriesById.clear();
                clusterManager.clearItems();
                markersById.clear();
            }
        }
        return filtered;
    }

    /**
     * Loads full place data by id; the reply goes to showPlaceFromServer, which assumes the body
     * is present.
     */
    public void loadPlaceDetails(String placeId) {
        RetrofitClient.getRetrofit()
                .create(ShotApiService.class)
                .getPlace(placeId)
                .enqueue(new ResponseCallback<Poi>((BaseActivity) getContext()) {
                    @Override
                    public void onSuccess(Response<Poi> response) {
                        Poi poi = response.body();
                        showPlaceFromServer(poi);
                    }
                });

    }

    /**
     * The quick view is shown before the map check, so it still opens while the map is loading;
     * only the camera move and pin need the map.
     */
    public void showPlaceFromServer(Poi poi) {
        searchLayout.setVisibility(View.GONE);
        poiQuickView.show(poi, getBaseActivity());

        if (map == null) return;
        double lat = poi.getPoiCoordinate().getLatitude();
        double lng = poi.getPoiCoordinate().getLongitude();
        // A place with no positive zoom level is shown at zoom 12, the same level openSearchResult
        // uses for coordinate-only results.
        if (poi.getZoomLevel() <= 0) poi.setZoomLevel(12.0);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), (float) poi.getZoomLevel()));
        showMarker(lat, lng);
        ScreenUtils.hideKeyboard(getBaseActivity());
    }

    /**
     * The follow id from which the next trend page starts; null means the next showResults
     * replaces the list instead of appending.
     */
    Long nextPageKey = null;
    private List<Follow> results = new ArrayList<>();

    /**
     * Called by the endless scroll listener. It uses the last loaded follow's id as the next key,
     * and does nothing when no trend results exist or that id is null.
     */
    public void loadNextPage() {
        if (results != null && !results.isEmpty() & results.size() > 0) {
            Long lastId = results.get(results.size() - 1).getFollowId();
            nextPageKey = lastId;
            if (nextPageKey != null) loadPage(nextPageKey);
        }
    }

    /**
     * Returns the search panel to its starting state: clears the query and page key, shows the
     * spinner, asks for the first trend page and closes both quick views.
     */
    public void resetSearch() {
        nextPageKey = null;
        searchQuery = null;
        searchLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        loadPage(null);
        poiQuickView.close();
        shareQuickView.hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing the map removes every marker and cluster icon drawn so far; the next
        // camera-idle loads them again.
        if (requestCode == PrefsStore.CODE_698 && resultCode == Activity.RESULT_OK) {
            clearMap();
        }
    }

    // ========================================
    // SUBCLASSES
    //

    private class ClusterItemRenderer extends DefaultClusterRenderer<Share> {

        /**
         * Uses the application context and the map and cluster manager fields, so it can only be
         * built after onMapReady has set both.
         */
        public ClusterItemRenderer() {
            super(WAApplication.getAppInstance(), map, clusterManager);
        }

        /**
         * Markers start hidden and become visible only once Glide delivers the round bordered
         * bitmap, so no default pin flashes first.
         */
        @Override
        protected void onBeforeClusterItemRendered(final Share s, MarkerOptions markerOptions) {
            String url = ImageHelper.getFirstId(s);
            markerOptions.visible(false);
            RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(WAApplication.getAppInstance())
                    .asBitmap();
            bitmapRequestBuilder.load(url);
            bitmapRequestBuilder
                    .apply(new RequestOptions().transform(new CircleCropBorder(6, Color.WHITE)))
                    .into(new SimpleTarget<Bitmap>(PrefsStore.CODE_125, PrefsStore.CODE_125) {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    Transition<? super Bitmap> transition) {
                            // getMarker returns the marker only after the cluster manager has
                            // added it, and the image may arrive after that.
                            Marker marker = getMarker(s);
                            if (marker != null) {
                                marker.setVisible(true);
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(resource));
                                marker.setAnchor(0.5f, 0.5f);
                                marker.setTag(s);
                                marker.setPosition(s.getPosition());
                                // A share enters history and the marker index only when its image
                                // is on screen, so the overlap filter checks only shares that are
                                // actually drawn.
                                PoiHistory.entriesById.put(s.getShareId(), s);
                                markersById.put(s.getShareId(), marker);
                            } else {
                                // A cached image arrives before the marker exists: the options still apply.
                                markerOptions.visible(true).icon(BitmapDescriptorFactory.fromBitmap(resource)).anchor(0.5f, 0.5f);
                            }
                        }
                    });
        }

    }

    // ======================================
    // EVENTS
    //

    public static class SearchPlacesEvent {
        public String query;
    }

    public static class ResetSearchPlacesEvent {
    }

    /**
     * A repeated event for the same query only drops a pending sticky reset. A new query clears
     * the page key and starts autocomplete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchPlacesEvent(SearchPlacesEvent event) {
        if (searchQuery != null && searchQuery.equals(event.query)) {
            EventBus.getDefault().removeStickyEvent(ResetSearchPlacesEvent.class);
        } else {
            searchQuery = event.query;
            nextPageKey = null;

            loadAutocomplete(searchQuery);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Being sticky, the event is also delivered when the subscriber registers after it was posted.
     * Removing it first makes the reset run once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onResetSearchPlacesEvent(ResetSearchPlacesEvent event) {
        EventBus.getDefault().removeStickyEvent(ResetSearchPlacesEvent.class);
        resetSearch();
    }
    // =======================================
    // LIFECYCLE
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.SearchDiscover);
        super.onCreate(savedInstanceState);
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        // A missing arguments bundle leaves limited mode on, the default of the field.
        if (getArguments() != null) isLimitedMode = getArguments().getBoolean("isLimitedMode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_search_discover, container, false);

        // map
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_discover);
        // The map child fragment reports back through onMapReady; until then map is null and every
        // map-dependent method returns early.
        mapFragment.getMapAsync(this);

        myLocationButton = (ImageView) fragmentView.findViewById(R.id.iv_my_location);
        myLocationButton.setOnClickListener(this);
        searchPlacesButton = (ImageView) fragmentView.findViewById(R.id.iv_search_places);
        searchPlacesButton.setVisibility(View.GONE);
        loadingBar = (ProgressBar) fragmentView.findViewById(R.id.progressBarLoading);
        loadingBar.setVisibility(View.VISIBLE);
        destinationLayout = (RelativeLayout) fragmentView.findViewById(R.id.rlDestination);
        searchLayout = (RelativeLayout) fragmentView.findViewById(R.id.relativeLayoutSearch);

        poiQuickView = (PoiQuickViewLayoutV2) fragmentView.findViewById(R.id.relativeLayoutPoiQuickView);
        poiQuickView.setPoiQuickViewInterface(new PoiQuickViewLayoutV2.PoiQuickViewV2CloseListener() {
            @Override
            public void onClose() {
                removeSelectedMarker();
            }
        });

        // Attaches drag gestures to the place quick view, using the destination layout as its
        // container.
        quickViewController = new DragController(destinationLayout.getContext(), destinationLayout);
        quickViewController.attach(poiQuickView);
        shareQuickView = (ShareQuickViewLayout) fragmentView.findViewById(R.id.relativeLayoutMapquickViewAll);

        if (isLimitedMode) {
            myLocationButton.setVisibility(View.GONE);
            searchPlacesButton.setVisibility(View.GONE);
        }

        recyclerView = fragmentView.findViewById(R.id.recyclerViewSearch);
        adapter = new PlaceSearchAdapter((BaseActivity) getContext(), this);

        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Each scroll to the end asks for the page after the last loaded follow; see loadNextPage
        // for when nothing loads.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                loadNextPage();

            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(WAApplication.getAppContext(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Ignores taps whose position is outside the adapter's current items.
                if (position < 0 || position >= adapter.getItemCount()) return;

                Prediction poi = adapter.getItem(position);
                openSearchResult(poi);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The history map is static, so it is cleared here or shares from this screen would stay
        // in it after the fragment is gone.
        PoiHistory.entriesById.clear();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        poiQuickView.close();
        shareQuickView.hide();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A missing style resource is only logged, and the map keeps its default look.
        try {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.discovery_map_style));
        } catch (Resources.NotFoundException e) {
            timber.log.Timber.e(e);
        }

        // The style is applied on every callback, but the listeners and clustering are set up only
        // the first time.
        if (map != null) {
            return;
        }
        map = googleMap;
        map.setOnMapClickListener(this);
        map.setOnPoiClickListener(this);

        // Limited mode pins zoom to 7 with gestures off; full mode allows zoom gestures up to 16.
        if (isLimitedMode) {
            map.setMaxZoomPreference(7);
            map.setMinZoomPreference(7);
            map.getUiSettings().setZoomGesturesEnabled(false);
        } else {
            map.getUiSettings().setZoomGesturesEnabled(true);
            map.setMaxZoomPreference(16);
        }

        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        clusterManager = new ClusterManager<>(getContext(), map);
        clusterManager.setRenderer(new ClusterItemRenderer());
        clusterManager.setAlgorithm(clusterAlgorithm);
        // The camera-idle listener set below replaces this one, so clustering after a camera stop
        // runs through loadMapPlaces.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Refreshes with no new shots and forces a clear when the zoom changed, then loads
                // the new area, and only then records the zoom. For example, going from zoom 12 to
                // 13 clears everything once, while a pan at 13 does not.
                refreshItems(new ArrayList<>(), lastZoom != map.getCameraPosition().zoom);
                loadMapPlaces();
                lastZoom = map.getCameraPosition().zoom;
            }
        });
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Cancelling the request when the camera starts moving keeps replies for the old
                // viewport from adding items.
                if (pendingCall != null) {
                    pendingCall.cancel();
                    pendingCall = null;
                }
            }
        });
        // A hidden fragment skips the first camera move; trackOpened makes it when the screen
        // first becomes visible.
        if (isUserVisible()) moveToInitialLocation();

    }

    @Override
    public void onPoiClick(PointOfInterest poi) {
        String placeId = poi.placeId;
    }


    /**
     * Shows the cluster's highest-scored share and consumes the tap, so the cluster is not zoomed
     * into.
     */
    @Override
    public boolean onClusterClick(Cluster<Share> cluster) {
        showPlaceDetails(largestClusterItem(cluster));
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_my_location) {
            // When GPS or permission is missing, one tap can open the location settings and
            // request the permission.
            if (LocationHelper.isGpsEnabled() && PermissionUtils.hasLocationPermission()) {
                moveToCurrentLocation();
            } else {
                if (!LocationHelper.isGpsEnabled()) {
                    // open GPS settings
                    LocationHelper.requestLocationSettings(getBaseActivity());
                }

                if (!PermissionUtils.hasLocationPermission()) {
                    PermissionUtils.requestLocationPermission(getActivity());
                }
            }
        }
    }

    @Override
    public void trackOpened(boolean firstVisible) {
        super.trackOpened(firstVisible);
        // The location dot is turned on only when permission and GPS are both available, and
        // trackClosed turns it off.
        if (PermissionUtils.hasLocationPermission() && LocationHelper.isGpsEnabled())
            toggleMyLocation(true);
        // The first open recentres the map and reloads the first page of trend places.
        if (firstVisible) {
            moveToInitialLocation();
            resetSearch();
        }
    }

    /**
     * Turns the location dot off whenever the screen is left, whether or not it is paused.
     */
    @Override
    public void trackClosed(boolean pause) {
        super.trackClosed(pause);
        toggleMyLocation(false);
    }

}
