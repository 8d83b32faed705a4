/*
 * Shows the shares a user has wowed in three interchangeable views: a clustered map, a paged
 * timeline list and a grid. applyViewType shows one view and hides the others. On the map,
 * onMapReady wires a ClusterManager with a custom renderer. Each camera-idle pass clears items via
 * refreshMapWows and then calls loadMapWows, which queries the visible bounds and zoom, drops
 * items overlapping markers already recorded in the shared PoiHistory.entriesById, and
 * re-clusters. The lists page through loadWows, using the last loaded item's interact id as the
 * cursor, and showWows feeds both adapters. onCreate must run before any request because it
 * creates api6, and every map-dependent call needs onMapReady to have set map and clusterManager.
 */
package co.welmevia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.ShotMediaGridAdapter;
import co.welmevia.adapter.TimelineUserProfileAdapter;
import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.ShareQuickViewLayout;
import co.welmevia.customviews.timeline.WAContainer;
import co.welmevia.helpers.CircleCropBorder;
import co.welmevia.helpers.ClusterAlgorithm;
import co.welmevia.helpers.EndlessScrollListener;
import co.welmevia.helpers.LocationHelper;
import co.welmevia.helpers.PreCachingLayoutManager;
import co.welmevia.map.LocationFetcher;
import co.welmevia.map.MapShotFilter;
import co.welmevia.map.PoiHistory;

import app.actions.AppActions;
import app.actions.ShareReceiver;
import app.actions.ShotCallback;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.geo.MapBounds;
import app.model.geo.OptionalGeoPoint;
import app.model.geo.SearchRequest;
import app.image.ImageHelper;
import app.model.GeoBox;
import app.geo.LatLng2;
import app.model2.GeoPoint;
import app.model2.Share;
import app.model3.UserProfile;
import app.ui.base.BaseFragment;
import app.util.CacheStore;
import app.util.MediaManager;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.util.ScreenUtils;

import app.log.Logger;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.PointOfInterest;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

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

/**
 * Registered as the listener for map clicks, POI clicks, cluster and cluster-item clicks (in
 * onMapReady) and for the my-location button (in onViewCreated).
 */
public class UserWowsFragment extends BaseFragment
        implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnPoiClickListener,
        View.OnClickListener,
        ClusterManager.OnClusterClickListener<Share>,
        ClusterManager.OnClusterItemClickListener<Share> {


    /**
     * Holders for the timeline and grid lists; applyViewType toggles them, and a FORBIDDEN
     * response hides both.
     */
    private RelativeLayout timelineLayout, gridLayout;
    private TimelineUserProfileAdapter timelineAdapter;
    private ShotMediaGridAdapter gridAdapter;
    /**
     * The timeline and grid progress bars appear when a next page is requested. All three bars are
     * hidden on every completion path of loadWows.
     */
    private ProgressBar timelineProgress, gridProgress, loadingProgress;

    /**
     * Posted as a sticky event; onRefreshDataFromApi removes it and reloads the first page of both
     * lists.
     */
    public static class RefreshEvent {

    }

    public static class ViewTypeEvent {
        /**
         * A value of -1 (or any negative) tells onSetShowViewTypeEvent to keep the current
         * viewType and only re-apply it.
         */
        public int viewType = -1;

        public ViewTypeEvent(int viewType) {
            this.viewType = viewType;
        }
    }


    /**
     * Copy of the timeline items. Its last element's interact id is the paging cursor. It stays
     * null until the first non-empty page arrives.
     */
    private List<Share> wows;
    private TextView emptyText;
    private GridView gridView;


    /**
     * Null until onMapReady. loadMapWows, refreshMapWows and openWow dereference it, so they must
     * not run earlier.
     */
    private ClusterManager<Share> clusterManager;
    private GoogleMap map;
    private ShareQuickViewLayout quickView;
    private boolean myProfile;
    private WAContainer timelineContainer;
    public String category;
    /**
     * Mode used until a ViewTypeEvent changes it; compared against the ProfileFragment.MODE_*
     * constants in applyViewType.
     */
    public int viewType = 3;

    /**
     * The in-flight map query. It is cancelled when the camera starts moving, so a response for
     * the old viewport is discarded.
     */
    private Call<List<Share>> pendingCall;
    /**
     * Created in onCreate and recreated at the start of every loadWows call.
     */
    private ShotApiService api6;

    /**
     * Reads the outer map and clusterManager fields in its constructor, so it must be built after
     * both are assigned, as onMapReady does.
     */
    private class ClusterRenderer extends DefaultClusterRenderer<Share> {

        public ClusterRenderer() {
            super(WAApplication.getAppInstance(), map, clusterManager);

        }


        @Override
        protected void onBeforeClusterItemRendered(final Share item, final MarkerOptions markerOptions) {

            String url = ImageHelper.getFirstId(item);


            // Keeps the default pin from showing while the circular thumbnail is still loading;
            // the marker becomes visible only once the bitmap arrives.
            markerOptions.visible(false);

            // Loads the thumbnail as a square bitmap of PrefsStore.CODE_125 pixels per side,
            // cropped to a circle with a border.
            Glide.with(WAApplication.getAppInstance())
                    .asBitmap()
                    .load(url)
                    .apply(new RequestOptions().transform(new CircleCropBorder(6, -1)))
                    .into(new SimpleTarget<Bitmap>(PrefsStore.CODE_125, PrefsStore.CODE_125) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                            // The marker is looked up on the next main-loop pass after the
                            // bitmap is delivered, so the renderer has added it by then. If the
                            // renderer holds no marker for the item at that moment, nothing is
                            // updated and the marker stays hidden.
                            new Handler(Looper.getMainLooper()).post(() -> {
                            Marker marker = getMarker(item);
                            if (marker != null) {
                                marker.setVisible(true);
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(resource);
                                marker.setIcon(icon);
                                marker.setAnchor(.5f, .5f);
                                marker.setTag(item);
                                marker.setPosition(item.getPosition());
                                // Records the rendered item by share id; filterUnclustered reads
                                // this map to find markers already on screen. A repeat render for
                                // the same id overwrites the earlier entry.
                                PoiHistory.entriesById.put(item.getShareId(), item);
                                markersById.put(item.getShareId(), marker);

                            }
                            });


                        }
                    });

        }
    }


    /**
     * Opens the cluster's highest-scored share. Returning true marks the click handled, so the
     * cluster manager does not run its default click handling.
     */
    @Override
    public boolean onClusterClick(Cluster<Share> cluster) {

        openWow(maxRankedItem(cluster));

        return true;
    }

    /**
     * Installed on clusterManager in onMapReady. mapItems holds the visible bounds and candidate
     * results; markersById maps a share id to its rendered marker.
     */
    private ClusterAlgorithm clusterAlgorithm = new ClusterAlgorithm<Share>();
    MapShotFilter mapItems = new MapShotFilter();
    HashMap<Long, Marker> markersById = new HashMap<>();


    /**
     * Does nothing before the map is ready. The callers that enable the layer check location
     * permission first.
     */
    private void toggleMyLocation(boolean show) {
        if (map != null) {
            map.setMyLocationEnabled(show);
        }
    }

    private ImageView myLocationButton;

    /**
     * Together with mapBounds, lets whichever finishes second, onMapReady or loadCameraBounds,
     * move the camera to the fetched box.
     */
    private boolean mapReady;

    private GeoBox mapBounds;
    /**
     * Starts at -1, which no real zoom equals, so the first camera-idle pass always counts as a
     * zoom change and clears the map items.
     */
    private float lastZoom = -1;

    private boolean limitedMode = false;
    private EndlessScrollListener scrollListener;
    private PreCachingLayoutManager layoutManager;
    /**
     * A value of -1 means no user was passed in; onViewCreated then substitutes the stored user's
     * id.
     */
    private Long userId = -1L;
    /**
     * loading stops the grid scroll listener from starting a second page request. reachedEnd
     * becomes true after an empty page and stops further grid paging.
     */
    private Boolean loading = false;
    private Boolean reachedEnd = false;


    /**
     * Builds bounds from the box's south-west and north-east corners and takes their center. It
     * then also includes points 709 m north-east and south-west of that center, so even a box
     * collapsed to a single point yields bounds about 1418 m across. The explicit width and height
     * overload does not depend on the map view having been laid out. Example: a 1080-pixel-wide
     * screen gives 216 pixels of padding.
     */
    private CameraUpdate buildCameraBounds(GeoBox c) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(new LatLng(c.getBottomRight().getLat(), c.getTopLeft().getLon()));
        builder.include(new LatLng(c.getTopLeft().getLat(), c.getBottomRight().getLon()));

        LatLng center = builder.build().getCenter();

        // At the equator, 709 m gives a latitude and longitude offset of about 0.00638 degrees
        // each (709 / 6366198 rad).
        LatLng LatLngA = offsetLatLng(center, 709, 709);
        LatLng LatLngB = offsetLatLng(center, -709, -709);


        builder.include(LatLngB);

        builder.include(LatLngA);

        // getResources on a fragment that is not attached throws, so the application context
        // supplies the display metrics instead.
        int width = isAdded() ? getResources().getDisplayMetrics().widthPixels
                : WAApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
        int height = isAdded() ? getResources().getDisplayMetrics().heightPixels
                : WAApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;

        int padding = (int) (width * 0.20); // offset from edges of the map, 20% of the screen width

        return CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);

    }


    /**
     * Requires a non-null map. The box's top-left is the visible region's north-west corner and
     * its bottom-right is the south-east corner. Column and row count how many CODE_125-pixel
     * cells fit across and down the screen; integer division rounds down.
     */
    private SearchRequest buildWowRequest() {

        LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;

        GeoBox geoBox = new GeoBox(
                new GeoPoint(latLngBounds.northeast.latitude, latLngBounds.southwest.longitude),
                new GeoPoint(latLngBounds.southwest.latitude, latLngBounds.northeast.longitude));


        SearchRequest searchRequest = new SearchRequest();

        int column = ScreenUtils.getRealWidth() / PrefsStore.CODE_125;
        int row = ScreenUtils.getRealHeight() / PrefsStore.CODE_125;


        // Overwrites the viewport field on every request, so it always reflects the latest query.
        viewport = new MapBounds();
        viewport.setBottomRight(
                new app.model.geo.GeoPoint(geoBox.getBottomRight().getLat(), geoBox.getBottomRight().getLon()));
        viewport.setTopLeft(
                new app.model.geo.LatLng2(geoBox.getTopLeft().getLat(), geoBox.getTopLeft().getLon()));

        searchRequest.setMapBound(viewport);
        searchRequest.setPage(0);
        searchRequest.setColumn(column);
        searchRequest.setKeyword(category);
        searchRequest.setRow(row);
        searchRequest.setRecordCount(0);

        // If no location is stored, an empty OptionalGeoPoint is sent instead of leaving the
        // location unset.
        if (PrefsStore.hasLocation(WAApplication.getAppInstance())) {
            searchRequest.setLocation(new OptionalGeoPoint(
                    PrefsStore.getLocation(WAApplication.getAppInstance()).getLatitude(),
                    PrefsStore.getLocation(WAApplication.getAppInstance()).getLongitude()
            ));
        } else {
            searchRequest.setLocation(new OptionalGeoPoint());
        }

        return searchRequest;


    }

    MapBounds viewport;

    /**
     * A null like score counts as 0, and scores are compared after intValue. Collections.max keeps
     * the first of equal maxima, so scores null, 5, 5 pick the first item scored 5.
     */
    private Share maxRankedItem(Cluster<Share> cluster) {

        return Collections.max(cluster.getItems(), (left, right) -> {
            long leftScore = left.getLikeScore() == null ? 0 : left.getLikeScore().intValue();
            long rightScore = right.getLikeScore() == null ? 0 : right.getLikeScore().intValue();

            if (leftScore < rightScore) {
                return -1;
            }

            if (leftScore == rightScore) {
                return 0;
            }

            return 1;
        });

    }

    private void loadMapWows() {

        // The query needs the map, an attached fragment and a visible tab; otherwise it is skipped
        // without a request.
        if (map == null || !isAdded() || !isUserVisible()) {
            return;
        }

        clusterManager.cluster();


        SearchRequest searchRequest = buildWowRequest();
        // The server receives the zoom rounded to a whole level, for example 11.6 becomes 12.
        searchRequest.setZoomLevel(Math.round(map.getCameraPosition().zoom));

        pendingCall = api6.getMyWoWedShots(searchRequest);

        pendingCall.enqueue(new ResponseCallback<List<Share>>(null) {
            @Override
            public void onSuccess(Response<List<Share>> response) {

                List<Share> items = response.body();

                Logger.d("Map Shot count" + items.size());


                // Replaces PoiHistory.entries with the response and filters it against markers
                // already drawn. The zoom filter and a second overlap pass follow before the items
                // are added.
                items = refreshMapWows(items, false);

                List<Share> currentItems = MapShotFilter.getFilteredShots(items, map.getCameraPosition().zoom);

                currentItems = filterUnclustered(currentItems); // iterate and filter out items that already exist

                clusterManager.addItems(currentItems);

                clusterManager.cluster();

            }
        });


    }

    /**
     * A null lastId requests the first page, and showWows then replaces the lists. Otherwise
     * lastId is the interact id the next page starts after. Own-profile requests use an endpoint
     * without the user id.
     */
    private void loadWows(Long lastId) {

        loading = true;

        api6 = RetrofitClient.getRetrofit().create(ShotApiService.class);

        Call<List<Share>> wowCall;
        if (myProfile) {
            wowCall = api6.getWowsPage(lastId);
        } else
            wowCall = api6.getWows(lastId, userId);

        wowCall.enqueue(new ResponseCallback<List<Share>>(getBaseActivity()) {
            @Override
            protected void showError(String status, String message) {

                // A FORBIDDEN status replaces both lists with the protected-profile message
                // instead of the generic error display.
                if (status.equals("FORBIDDEN")) {
                    timelineLayout.setVisibility(View.GONE);
                    gridLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(R.string.protectedd));

                } else {
                    super.showError(status, message);
                }
                loading = false;
                gridProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                timelineProgress.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(Response<List<Share>> response) {

                List<Share> items = response.body();

                // The lists are updated before loading is cleared, so the grid scroll listener
                // cannot request another page while this one is being shown.
                showWows(items, lastId);
                loading = false;
                gridProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                timelineProgress.setVisibility(View.GONE);

            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                loading = false;
                gridProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                timelineProgress.setVisibility(View.GONE);

            }
        });


    }

    /**
     * With permission, centers on the last device fix at zoom 15. Without it, LocationFetcher
     * supplies a location and the camera moves there at zoom 7. The resulting camera-idle pass
     * then loads the map items. On error, the current view is queried directly instead.
     */
    private void loadWithLocationCheck() {
        if (PermissionUtils.hasLocationPermission()) {
            moveToMyLocation();

        } else {
            LocationFetcher.fetchLocation(new LocationFetcher.LocationCallback2() {
                @Override
                public void onLocation(LatLng2 location) {
                    // Reads the field into a local variable once, so the null check and the call
                    // use the same reference.
                    GoogleMap currentMap = map;
                    if (currentMap != null) currentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 7));
                }

                @Override
                public void onError() {

                    loadMapWows();
                }
            });
        }
    }

    /**
     * Spherical approximation. One radian of arc equals this many meters, so 709 m is about
     * 0.00638 degrees of latitude.
     */
    private double earthRadius = 6366198; // earth's radius in m

    private double metersToLatDegrees(double m) {
        return Math.toDegrees(m / earthRadius);
    }

    /**
     * Longitude degrees shrink with cos(latitude). At 60 degrees, cos is 0.5, so 709 m becomes
     * about 0.0128 degrees. The result grows without bound toward the poles.
     */
    private double metersToLngDegrees(double m, double lat) {
        return Math.toDegrees(m / (earthRadius * Math.cos(Math.toRadians(lat))));
    }

    /**
     * Positive values move north and east. The LatLng constructor clamps latitude to ±90 and wraps
     * longitude into [-180, 180).
     */
    private LatLng offsetLatLng(LatLng start, double northMeters, double eastMeters) {
        double lngOffset = metersToLngDegrees(eastMeters, start.latitude);
        double latOffset = metersToLatDegrees(northMeters);
        return new LatLng(start.latitude + latOffset, start.longitude + lngOffset);
    }

    /**
     * userid must be non-null, because putLong takes a primitive and unboxing a null Long throws.
     */
    public static UserWowsFragment newInstance(boolean limited, boolean myProfile, Long userid) {

        UserWowsFragment fragment = new UserWowsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLimitedMode", limited);
        bundle.putBoolean("is_myprofile", myProfile);
        bundle.putLong("userid", userid);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * An empty page marks the end of paging, while a null list leaves reachedEnd unchanged. The
     * empty text appears only when the grid has no items at all, so an empty later page does not
     * hide loaded content.
     */
    private void showWows(List<Share> items, Long lastId) {

        if (items != null && items.size() == 0) {
            reachedEnd = true;
        }

        if (items != null && items.size() > 0) {

            updateTimelineWows(items, lastId);
            updateGridWows(items, lastId);

        } else {
            if (gridAdapter == null || gridAdapter.getCount() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    private void openWow(Share share) {

        // Limited mode shows just the chosen share. Otherwise every currently rendered item marker
        // and cluster marker is passed along with the selected share.
        if (limitedMode) {
            // Single shot
            AppActions.showShareQuickView(share, quickView, "408556937");

        } else {
            // For multiple shots on map
            ArrayList<Marker> markers = new ArrayList<>();
            markers.addAll(clusterManager.getMarkerCollection().getMarkers());
            markers.addAll(clusterManager.getClusterMarkerCollection().getMarkers());
            AppActions.showMapShareView(markers, share, quickView, "408556937");
        }
        quickView.show();
    }

    /**
     * Removes every marker and shape drawn on the map; does nothing before onMapReady.
     */
    private void clearMap() {
        if (map != null)
            map.clear();
    }

    private void updateGridWows(List<Share> wows, Long lastId) {

        // A null lastId marks a first page, which replaces the grid contents; later pages are
        // appended.
        if (lastId == null) {
            gridAdapter.setItems(wows);
        } else {
            gridAdapter.appendItems(wows);
        }
    }

    private void updateTimelineWows(List<Share> wows, Long lastId) {
        // A first page copies into a fresh list, so later appends do not change the caller's list.
        // Only the own profile's first page is saved locally.
        if (lastId == null) {
            this.wows = new ArrayList<>();
            this.wows.addAll(wows);
            if (myProfile) {
                MediaManager.saveGroupsLocalAsync(this.wows);
            }
            timelineAdapter.replaceItems(wows);
        } else {
            // Reached only with a non-null lastId, which comes from the last element of wows, so
            // wows is already set.
            this.wows.addAll(wows);
            timelineAdapter.appendItems(wows);
        }
    }

    private void moveToMyLocation() {
        if (PermissionUtils.hasLocationPermission()) {

            toggleMyLocation(true);
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {

                            // getLastLocation can return null when the device has no recent fix;
                            // in that case the camera stays where it is.
                            if (location != null) {
                                GoogleMap currentMap = map;
                                if (currentMap != null) currentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                            }

                        }
                    });

        }
    }

    private ShareReceiver shareReceiver;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.UserWows);

        api6 = RetrofitClient.getRetrofit().create(ShotApiService.class);


        // Without arguments, the defaults remain: not limited, not own profile, userId -1. A
        // bundle without the userid key yields 0.
        if (getArguments() != null) {
            limitedMode = getArguments().getBoolean("isLimitedMode");
            myProfile = getArguments().getBoolean("is_myprofile");
            userId = getArguments().getLong("userid");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_wows, container, false);
        // getMapAsync delivers the map later through onMapReady, so no map call is valid during
        // view creation.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_discover);
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // PoiHistory.entriesById is static. Clearing it keeps this fragment's rendered items out
        // of another instance's overlap filtering.
        PoiHistory.entriesById.clear();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onViewCreated. Adapters are detached so they stop
        // referencing the destroyed views.
        shareReceiver.unregister();
        if (timelineContainer != null) {
            timelineContainer.setAdapter(null);
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onMapClick(LatLng point) {
        quickView.hide();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        try {
            // A missing style resource is only logged; the map then keeps its default style.
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.discovery_map_style));

        } catch (Resources.NotFoundException exception) {
            Logger.e(exception);
        }

        // The style is reapplied on each call, but listener and cluster setup run only for the
        // first map received.
        if (this.map != null) {
            return;
        }

        this.map = map;
        mapReady = true;
        // Applies map bounds that arrived before the map was ready.
        if (mapBounds != null && isAdded()) {
            map.moveCamera(buildCameraBounds(mapBounds));
        }
        this.map.setOnMapClickListener(UserWowsFragment.this);
        this.map.setOnPoiClickListener(UserWowsFragment.this);


        // Limited mode locks the zoom at 7 and disables pinch zoom. Otherwise zoom is capped at
        // 16.
        if (limitedMode) {
            this.map.setMaxZoomPreference(7f);
            this.map.setMinZoomPreference(7f);

            this.map.getUiSettings().setZoomGesturesEnabled(false);

        } else {
            this.map.getUiSettings().setZoomGesturesEnabled(true);
            this.map.setMaxZoomPreference(16f);
        }

        this.map.getUiSettings().setMyLocationButtonEnabled(false);

        this.map.getUiSettings().setMapToolbarEnabled(false);

        clusterManager = new ClusterManager<>(getContext(), this.map);
        ClusterRenderer clusterRenderer = new ClusterRenderer();

        clusterManager.setRenderer(clusterRenderer);
        clusterManager.setAlgorithm(clusterAlgorithm);


        this.map.setOnCameraIdleListener(clusterManager);
        this.map.setOnMarkerClickListener(clusterManager);
        this.map.setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);


        // GoogleMap keeps one idle listener, so this one replaces the clusterManager set above.
        // Each idle pass therefore clears items via refreshMapWows and reloads via loadMapWows.
        this.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // Clearing is forced only when the zoom differs from the previous idle pass, so a
                // pure pan keeps existing clusters and markers.
                refreshMapWows(new ArrayList<>(), lastZoom != UserWowsFragment.this.map.getCameraPosition().zoom);
                UserWowsFragment.this.loadMapWows();
                lastZoom = UserWowsFragment.this.map.getCameraPosition().zoom;

            }
        });

        this.map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {

                if (pendingCall != null) {
                    pendingCall.cancel();
                    pendingCall = null;
                }

            }
        });


        // When the tab is not visible, loading waits for trackOpened.
        if (isUserVisible()) {
            loadWithLocationCheck();

        }

    }

    @Override
    public void onPoiClick(PointOfInterest pointOfInterest) {
        String placeId = pointOfInterest.placeId;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshDataFromApi(RefreshEvent event) {
        // Removing the sticky event stops it from being delivered again to a later subscriber.
        EventBus.getDefault().removeStickyEvent(RefreshEvent.class);

        loadWows(null);


    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSetShowViewTypeEvent(ViewTypeEvent event) {
        EventBus.getDefault().removeStickyEvent(ViewTypeEvent.class);

        if (event.viewType > -1) {
            viewType = event.viewType;
        }

        // Passes true, so an empty adapter shows the empty-state text.
        applyViewType(true);

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myLocationButton = view.findViewById(R.id.iv_my_location);
        myLocationButton.setOnClickListener(this);

        quickView = view.findViewById(R.id.relativeLayoutMapquickViewAll);
        if (limitedMode) {
            myLocationButton.setVisibility(View.GONE);
        }

        timelineLayout = (RelativeLayout) view.findViewById(R.id.rlListTimeline);
        gridLayout = (RelativeLayout) view.findViewById(R.id.rlListGrid);
        timelineProgress = (ProgressBar) view.findViewById(R.id.progressBarTimelineEnd);
        gridProgress = (ProgressBar) view.findViewById(R.id.progressBarGridEnd);
        loadingProgress = (ProgressBar) view.findViewById(R.id.progressBarLoading);

        emptyText = (TextView) view.findViewById(R.id.textViewNothingSeemsTobe);
        emptyText.setText(
                getResources().getString(R.string.string_nothing_seems_to_be_here));

        initTimeline(view);
        initGrid(view);


        // A value of -1 means no user id was passed; the stored user's id is used instead, if
        // there is one.
        if (userId.equals(-1L)) {
            UserProfile user = PrefsStore.getUser(WAApplication.getAppContext());
            if (user != null) {
                userId = user.getId();
            }
        }

        shareReceiver = new ShareReceiver(getContext());
        shareReceiver.register(new ShotCallback() {
            @Override
            public void onShotSelected(Share share) {


            }

            @Override
            public void onIdSelected(Long interactId) {


                // When an author id arrives, that author's shares are dropped from the timeline's
                // items. The rest are shown again as a first page, replacing both lists.
                List<Share> gridItems = timelineAdapter.getValidItems();
                if (gridItems != null) {

                    List<Share> cleanItems = AppActions.excludeAuthor(interactId, gridItems);
                    showWows(cleanItems, null);

                }

            }
        });


    }


    @Override
    public boolean onClusterItemClick(Share item) {
        openWow(item);

        return true;
    }

    /**
     * The location layer is enabled only with both permission and GPS. On update, cached own wows
     * are shown immediately, then replaced by the first page from the server.
     */
    @Override
    public void trackOpened(final boolean requiresUpdate) {
        super.trackOpened(requiresUpdate);

        if (PermissionUtils.hasLocationPermission() && LocationHelper.isGpsEnabled()) {

            toggleMyLocation(true);
        }

        if (requiresUpdate) {
            loadWithLocationCheck();
            loadCameraBounds();
            if (myProfile) {
                List<Share> shares = CacheStore.getMyWows(WAApplication.getAppInstance());
                if(shares.size()>0){

                    showWows(shares, null);
                }

            }
            loadWows(null);

        }

    }

    /**
     * Stores the bounds even if the map is not ready yet, so onMapReady can apply them later.
     */
    public void loadCameraBounds() {


        api6.getMyWoWedMapBounds().enqueue(new ResponseCallback<GeoBox>(getBaseActivity()) {
            @Override
            public void onSuccess(Response<GeoBox> response) {
                mapBounds = response.body();

                if (mapBounds != null && mapReady && isAdded()) {
                    map.moveCamera(buildCameraBounds(mapBounds));
                }
            }

        });
    }


    // Drops items that would overlap an already rendered marker inside the visible bounds
    public List<Share> filterUnclustered(List<Share> items) {
        List<Share> unrendered = new ArrayList<>();
        List<Share> visibleItems = new ArrayList<>();


        // Collects the already rendered items whose location lies inside the bounds last stored by
        // mapItems.updateBounds.
        for (Map.Entry<Long, Share> entry : PoiHistory.entriesById.entrySet()) {

            Share item = entry.getValue();


            if (mapItems.isInBounds(item.getLocation())) {

                visibleItems.add(item);

            }
        }

        // Compares every candidate against every visible item using screen projection. Example: of
        // three candidates where one overlaps a drawn marker, two are returned.
        for (int i = 0; i < items.size(); i++) {
            Share item = items.get(i);
            boolean isHidden = false;


            for (int j = 0; j < visibleItems.size(); j++) {
                Share visibleItem = visibleItems.get(j);

                isHidden = MapShotFilter.overlaps(item.getLocation(), visibleItem.getLocation(), map.getProjection());
                if (isHidden) {
                    break;
                }
            }

            if (!isHidden) {
                unrendered.add(item);
            }


        }

        return unrendered;
    }


    /**
     * Must run after onMapReady. The filtered list is computed before any forced clear, so it is
     * still checked against the markers that were on screen.
     */
    public List<Share> refreshMapWows(List<Share> groups, boolean forceClear) {


        PoiHistory.entries.clear();
        PoiHistory.addAll(groups);
        mapItems.updateBounds(map);


        synchronized (PoiHistory.entries) {

            // The local mapItems shadows the field; this.mapItems supplies the candidate results.
            List<Share> mapItems = filterUnclustered(this.mapItems.getResults());
            if (forceClear) {
                PoiHistory.entriesById.clear();
                clusterManager.clearItems();
                markersById.clear();
            }

            return mapItems;

        }
    }

    public void initGrid(View root) {


        gridView = root.findViewById(R.id.gridViewShares);

        gridAdapter = new ShotMediaGridAdapter(getActivity(), "408556937");
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                Logger.d("GridView firstVisibleItem" + firstVisibleItem + "\nLastVisibleItem" + totalItemCount);
                // Fires when the last item is visible. Example: first visible 12, visible count 8,
                // total 20 gives 20 equal to 20.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)) {

                    //end reached
                    if (!loading && gridAdapter.getItems().size() > 0) {

                        if (!reachedEnd) {
                            gridProgress.setVisibility(View.VISIBLE);
                            if (wows != null && wows.size() > 0) {
                                // The next grid page uses the timeline list's last interact id, so
                                // both lists advance from the same cursor.
                                Long baseTime = wows.get(wows.size() - 1).getInteractId();
                                loadWows(baseTime);
                            }

                        }

                    }

                }
            }
        });
    }


    public void initTimeline(View root) {


        timelineContainer = root.findViewById(R.id.rv_shares_timeline);
        layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Lays out one extra screen height of rows beyond the visible area.
        layoutManager.setExtraLayoutSpace(ScreenUtils.getRealHeight());


        timelineContainer.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextPage();
            }
        };
        timelineContainer.addOnScrollListener(scrollListener);
        timelineAdapter = new TimelineUserProfileAdapter(getBaseActivity(), timelineContainer);


        timelineContainer.setAdapter(timelineAdapter);


    }


    public void loadNextPage() {


        // Without any loaded items there is no cursor, so nothing is requested.
        if (wows != null && wows.size() > 0) {

            timelineProgress.setVisibility(View.VISIBLE);
            loadWows(wows.get(wows.size() - 1).getInteractId());
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code PrefsStore.CODE_698 clears the map.
        if (requestCode == PrefsStore.CODE_698 && resultCode == Activity.RESULT_OK) {

            clearMap();

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_my_location:


                // A single tap can open both the location-settings request and the permission
                // request. The camera moves only when GPS and permission are both present.
                if (!LocationHelper.isGpsEnabled() || !PermissionUtils.hasLocationPermission()) {
                    if (!LocationHelper.isGpsEnabled()) {
                        LocationHelper.requestLocationSettings(getBaseActivity());

                    }

                    if (!PermissionUtils.hasLocationPermission()) {
                        PermissionUtils.requestLocationPermission(getActivity());
                    }
                } else {
                    moveToMyLocation();
                }
                break;
        }
    }

    @Override
    public void trackClosed(final boolean requiresUpdate) {


        super.trackClosed(requiresUpdate);

        // Turns off the location layer when the tab closes; does nothing if the map is not ready.
        toggleMyLocation(false);
    }


    public void applyViewType(boolean isUserInitiated) {
        // Map mode hides both lists and the empty text, leaving the map visible underneath.
        if (viewType == ProfileFragment.MODE_MAP) {

            gridLayout.setVisibility(View.GONE);
            timelineLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);


        } else if (viewType == ProfileFragment.MODE_TIMELINE) {

            timelineLayout.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.GONE);

            // The empty text is shown only for an empty adapter on a user-initiated switch. It is
            // not hidden here when items exist; showWows handles that.
            if (timelineAdapter.getItemCount() == 0 && isUserInitiated) {
                emptyText.setVisibility(View.VISIBLE);

            }


        } else if (viewType == ProfileFragment.MODE_GRID) {

            gridLayout.setVisibility(View.VISIBLE);
            timelineLayout.setVisibility(View.GONE);


            if (gridAdapter.getCount() == 0 && isUserInitiated) {
                emptyText.setVisibility(View.VISIBLE);

            }
        }

    }

}
