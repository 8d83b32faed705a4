/*
 * Shows one user's shares in three views: a map of clustered photo markers, a timeline list, and a
 * grid of sections that group shares by point of interest. When the fragment first becomes
 * visible, trackOpened requests the user's location, the map bounds and the first timeline page;
 * for the own profile it first shows cached shots. Each timeline response goes through
 * handleLoadedShots, which routes it to updateTimelineList, updateTileList or both. Whenever the
 * camera goes idle, processMapResults runs and then loadMapShots, which filters the results before
 * handing them to the cluster manager; MarkerRenderer then records rendered shares in the static
 * PoiHistory.entriesById. The camera is fitted to the user's bounds by onMapReady or by
 * loadMapBounds, whichever finishes second.
 */
package co.welmevia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.PoiSharesAdapter;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.maps.CameraUpdate;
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
import app.actions.ShareReceiver;
import app.actions.ShotCallback;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.IdList;
import app.model.geo.MapBounds;
import app.model.geo.OptionalGeoPoint;
import app.model.geo.SearchRequest;
import app.image.ImageHelper;
import app.model.GeoBox;
import app.geo.LatLng2;
import app.model2.GeoPoint;
import app.model2.PoiShares;
import app.model2.PoiSummary;
import app.model2.Share;
import app.model3.UserProfile;
import app.ui.base.BaseFragment;
import app.util.CacheStore;
import app.util.DateUtils2;
import app.util.MediaManager;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the map, point-of-interest, view and cluster listener interfaces itself, so
 * onMapReady and setUpClusterer can register this instance as the callback target.
 */
public class UserShotFragment extends BaseFragment
        implements
        OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnPoiClickListener,
        View.OnClickListener,
        ClusterManager.OnClusterClickListener<Share>,
        ClusterManager.OnClusterItemClickListener<Share> {
    @Override
    public void trackOpened(boolean firstVisible) {
        super.trackOpened(firstVisible);
        // Turns on the map's my-location layer only when the app has both location permission and
        // GPS; trackClosed turns it off again.
        if (PermissionUtils.hasLocationPermission() && LocationHelper.isGpsEnabled()) {
            enableMyLocation(true);
        }

        // All loading starts on the first visible open only; later opens only toggle the
        // my-location layer.
        if (firstVisible) {
            loadUserLocation();

            loadMapBounds();

            // For the own profile, cached shots are shown at once as an initial load, and the
            // network page requested just below replaces them when it arrives.
            if (isMyProfileFlag) {
                Context context = WAApplication.getAppInstance();
                List<Share> recentShots = CacheStore.getMyShots(context);
                if (recentShots.size() > 0) {
                    handleLoadedShots(recentShots, null, null, LOAD_INITIAL);
                }
            }

            // A null cursor and a null id list request the first page; the LOAD_INITIAL type fills
            // both the timeline and the grid.
            loadTimeline(null, null, LOAD_INITIAL);
        }
    }

    /**
     * Turns off the my-location layer when the fragment is hidden; enableMyLocation does nothing
     * if the map isn't ready yet.
     */
    @Override
    public void trackClosed(boolean pause) {
        super.trackClosed(pause);
        enableMyLocation(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        myLocationButton = (ImageView)view.findViewById(R.id.iv_my_location);
        myLocationButton.setOnClickListener(this);

        quickView = (ShareQuickViewLayout)view.findViewById(R.id.relativeLayoutMapquickViewAll);
        // In limited mode the my-location button is hidden, and onMapReady also locks the zoom.
        if (isLimitedMode) {
            myLocationButton.setVisibility(View.GONE);
        }

        timelineListLayout = view.findViewById(R.id.rlListTimeline);
        tileListLayout = view.findViewById(R.id.rlListTile);

        timelineEndProgress = view.findViewById(R.id.progressBarTimelineEnd);
        tileEndProgress = view.findViewById(R.id.progressBarTileEnd);
        loadingProgress = view.findViewById(R.id.progressBarLoading);
        emptyText = view.findViewById(R.id.textViewNothingSeemsTobe);
        emptyText.setText(getResources().getString(R.string.string_nothing_seems_to_be_here));

        initTimelineView(view);
        initTileView(view);

        // The -1 default means no user id came from the arguments, so the stored logged-in user's
        // id is used instead; if no user is stored, the id stays -1.
        if (userId.equals(-1L)) {
            UserProfile user = PrefsStore.getUser(WAApplication.getAppContext());
            if (user != null) {
                userId = user.getId();
            }
        }

        // The receiver must be unregistered in onDestroyView, which happens before the adapters
        // are detached there.
        shotActionHelper = new ShareReceiver(getContext());
        shotActionHelper.register(new ShotCallback() {
            @Override
            public void onShotSelected(Share share) {

            }

            // Removes every share that AppActions.excludeAuthor filters out for the given id from
            // both views. The timeline is rebuilt with a null cursor, so its adapter's items are
            // replaced rather than appended to.
            @Override
            public void onIdSelected(Long shotId) {
                List<Share> items = timelineAdapter.getValidItems();
                if (items != null){
                    // Removes the id's media group from MediaManager before the list is redrawn.
                    items = AppActions.excludeAuthor(shotId, items);
                    MediaManager.removeGroupById(shotId);

                    handleLoadedShots(items, null, null, LOAD_MORE_TIMELINE);
                }

                // The grid is rebuilt from timelineShots: clearing tileSections and passing a null
                // id list takes the reset branch of updateTileList, so sections are grouped again
                // from scratch.
                if (items != null) {
                    timelineShots = AppActions.excludeAuthor(shotId, timelineShots);
                    MediaManager.removeGroupById(shotId);

                    tileSections = new ArrayList<>();
                    handleLoadedShots(timelineShots, null, null, LOAD_MORE_TILE);
                }
            }
        });
    }

    /**
     * Needs the map to exist; calls made before onMapReady has run are skipped without error.
     */
    private void enableMyLocation(boolean isEnabled){
        if (map != null){
            map.setMyLocationEnabled(isEnabled);
        }
    }


    /**
     * Converts a GeoBox into a camera move. The south-west corner is built from the bottom-right
     * latitude and the top-left longitude, and the north-east corner from the top-left latitude
     * and the bottom-right longitude.
     */
    private CameraUpdate buildBoundsCameraUpdate(GeoBox bounds) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(bounds.getBottomRight().getLat(), bounds.getTopLeft().getLon()));
        builder.include(new LatLng(bounds.getTopLeft().getLat(), bounds.getBottomRight().getLon()));

        LatLng center = builder.build().getCenter();
        // The bounds are widened by points 709 m north-east and 709 m south-west of the centre, so
        // even a box that is a single point produces a span of about 1.4 km. At 60° latitude, that
        // offset is about 0.00638° of latitude and 0.01276° of longitude.
        LatLng ne = offsetLatLng(center, 709.0, 709.0);
        LatLng sw = offsetLatLng(center, -709.0, -709.0);
        builder.include(sw);
        builder.include(ne);
        int width = 0;
        int height = 0;
        // Once a Fragment is detached, its getResources throws, so the application context
        // supplies the display size instead.
        if (!isAdded()) {
            width = WAApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
            height = WAApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        }
        // The padding is 20% of the screen width, truncated: a 1080 px wide screen gives 216 px on
        // each side.
        return CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, (int)(width * 0.2));

    }

    /**
     * Builds the map search for the current visible region and also stores its bounds in
     * searchBounds. Requires the map to be ready, because it reads the projection.
     */
    private SearchRequest createSearchRequest(){
        VisibleRegion vr = map.getProjection().getVisibleRegion();
        LatLngBounds bounds = vr.latLngBounds;
        // The GeoBox takes its top-left corner as the north-east latitude with the south-west
        // longitude, and its bottom-right corner as the south-west latitude with the north-east
        // longitude.
        GeoBox box = new GeoBox(new GeoPoint(bounds.northeast.latitude, bounds.southwest.longitude), new GeoPoint(bounds.southwest.latitude, bounds.northeast.longitude));

        SearchRequest request = new SearchRequest();

        // Grid columns and rows equal how many cells of PrefsStore.CODE_125 pixels fit on the real
        // screen; integer division drops any partial cell.
        int gridColumns = ScreenUtils.getRealWidth() / PrefsStore.CODE_125;
        int gridRows = (ScreenUtils.getRealHeight()) / PrefsStore.CODE_125;

        searchBounds = new MapBounds();
        searchBounds.setBottomRight(new app.model.geo.GeoPoint( box.getBottomRight().getLat(), box.getBottomRight().getLon()));
        searchBounds.setTopLeft(new app.model.geo.LatLng2( box.getTopLeft().getLat(), box.getTopLeft().getLon()));

        request.setMapBound(searchBounds);

        request.setPage(0);
        request.setColumn(gridColumns);
        request.setKeyword(searchQuery);
        request.setRow(gridRows);
        request.setRecordCount(0);
        // Sends the stored device location if one exists; otherwise an empty OptionalGeoPoint is
        // sent instead of null.
        if (PrefsStore.hasLocation(WAApplication.getAppInstance())){
            request.setLocation(new OptionalGeoPoint(PrefsStore.getLocation(WAApplication.getAppInstance()).getLatitude(), PrefsStore.getLocation(WAApplication.getAppInstance()).getLongitude()));
        }
        else {
            request.setLocation(new OptionalGeoPoint());
        }


        return request;
    }

    /**
     * A sticky bus event that tells the fragment which of the ProfileFragment modes to show.
     */
    public static class ShowViewTypeEvent {
        /**
         * A value of -1 leaves the current viewType unchanged in onSetShowViewTypeEvent.
         */
        public int viewType = -1;

        public ShowViewTypeEvent(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * A sticky bus event that asks for the first timeline page to be reloaded.
     */
    public static class RefreshDataEvent {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_shot, container, false);

        // The map is a child fragment of the inflated layout; getMapAsync calls onMapReady later,
        // so no map calls can happen here.
        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_discover));
        mapFragment.getMapAsync(this);

        return view;
    }

    /**
     * Picks the share with the highest like score in a cluster; this share is shown when the
     * cluster is tapped.
     */
    private Share findMaxPriorityItem(Cluster<Share> cluster){
        Share item = Collections.max(cluster.getItems(), (Share s1, Share s2) -> {
            // A null score counts as 0, and the score is truncated to int before the comparison.
            // For example, with scores null, 3 and 7, the compared values are 0, 3 and 7, so the
            // share scoring 7 is returned.
            long p1 = s1.getLikeScore() == null ? 0 : s1.getLikeScore().intValue();
            long p2 = s2.getLikeScore() == null ? 0 : s2.getLikeScore().intValue();

            return p1 < p2 ? -1 : (p1 == p2 ? 0 : 1);
        });

        return item;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // customize map style
        try {
            // The raw style resource is applied on every call, including a repeated callback; if
            // the resource is missing, the error is only logged.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.discovery_map_style));
        } catch (Resources.NotFoundException exception) {
            timber.log.Timber.e(exception);
        }

        //already initialized
        if (map != null){
            return;
        }

        // keep the map instance
        map = googleMap;

        mapReady = true;

        // Moves the camera if loadMapBounds has already stored the bounds. If the bounds arrive
        // later, loadMapBounds moves the camera itself, once it sees mapReady.
        if (mapBounds != null && isAdded()) {
            map.moveCamera(buildBoundsCameraUpdate(mapBounds));
        }


        // set map listeners
        map.setOnMapClickListener(this);
        map.setOnPoiClickListener(this);

        // Limited mode fixes the zoom at level 7 and turns off pinch zoom; otherwise zoom is
        // allowed up to level 16.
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

        //cluster
        setUpClusterer();

        // setUpClusterer has just registered the cluster manager as the idle listener, and this
        // call replaces it, because the map keeps a single idle listener. Reclustering therefore
        // happens through loadMapShots, which calls clusterManager.cluster().
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // lastZoom starts at -1 and map zoom levels are never negative, so the first idle
                // event counts as a zoom change and clears all marker state.
                boolean forceClear = lastZoom != map.getCameraPosition().zoom;

                // The empty list only updates the filter bounds, and on a zoom change it also
                // clears PoiHistory.entriesById, the cluster items and markersByShotId before new
                // results are fetched.
                processMapResults(new ArrayList<>(),  forceClear);
                loadMapShots();

                lastZoom = map.getCameraPosition().zoom;
            }
        });

        // Any camera movement cancels the map request still in flight; the next idle event starts
        // a fresh one for the new viewport.
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                if (pendingCall != null){
                    pendingCall.cancel();
                    pendingCall = null;
                }
            }
        });

        // If the fragment is already visible when the map becomes ready, the location request runs
        // now, because trackOpened may have run before the map existed.
        if (isUserVisible()) {
            loadUserLocation();
        }
    }

    /**
     * Fetches shares for the visible region at the current zoom level and adds to the cluster
     * manager only those that don't overlap markers already shown. Skips the request when the map
     * is missing or the fragment is detached or hidden.
     */
    private void loadMapShots(){
        if (map == null || !isAdded() || !isUserVisible()) {
            return;
        }

        // Reclusters the existing items straight away, so the markers fit the new camera before
        // the response arrives.
        clusterManager.cluster();
        SearchRequest request = createSearchRequest();

        // The zoom level is rounded to the nearest whole number; for example, 12.6 is sent as 13.
        request.setZoomLevel(Math.round(map.getCameraPosition().zoom));
        pendingCall = shotApi.getUserProfileShots(userId, request);
        // The call is kept in pendingCall so that onCameraMoveStarted can cancel it.
        pendingCall.enqueue(new ResponseCallback<List<Share>>(null) {
            @Override
            public void onSuccess(Response<List<Share>> response) {
                List<Share> allShots = response.body();
                timber.log.Timber.d("Map Shot count" + allShots.size());

                // The results pass through three filters in turn: processMapResults replaces
                // PoiHistory.entries and filters by bounds, MapShotFilter thins them for the zoom
                // level, and filterUnmarkedItems drops any share that overlaps one already drawn.
                List<Share> allShotsTemp = processMapResults(allShots, false);
                List<Share> filteredShots = MapShotFilter.getFilteredShots(allShotsTemp, map.getCameraPosition().zoom);
                List<Share> itemsToMark = filterUnmarkedItems(filteredShots);
                clusterManager.addItems(itemsToMark);
                clusterManager.cluster();
            }
        });
    }

    /**
     * Holds the bounds of the last request built by createSearchRequest.
     */
    MapBounds searchBounds;
    public String searchQuery ;

    /**
     * Load types passed to loadTimeline and handleLoadedShots. LOAD_INITIAL fills both the
     * timeline and the grid, LOAD_MORE_TIMELINE updates only the timeline, and LOAD_MORE_TILE
     * updates only the grid.
     */
    public int LOAD_INITIAL = 0;

    public int LOAD_MORE_TIMELINE = 1;
    public int LOAD_MORE_TILE = 2;

    /**
     * Requests a page of shares and hands it to handleLoadedShots along with the cursor and id
     * list it was called with. The own profile uses getSharesV2; other users use getUserShares
     * with their userId. A null id list is sent as an empty IdList.
     */
    private void loadTimeline(Long fromId, IdList idList, final int loadType) {
        ShotApiService shotApi = RetrofitClient.getRetrofit().create(ShotApiService.class);

        Call<List<Share>> moreShots;
        if (this.isMyProfileFlag) {
            moreShots = shotApi.getSharesV2(fromId, (idList == null) ? new IdList() : idList, null);
        } else {
            moreShots = shotApi.getUserShares(this.userId, fromId, (idList == null) ? new IdList() : idList, null);
        }
        moreShots.enqueue(new ResponseCallback<List<Share>>(getBaseActivity()) {
            @Override
            protected void showError(String error, String message) {
                // On another user's profile, a FORBIDDEN error hides the timeline and shows the
                // protected-profile text instead of the generic error. All three progress bars are
                // hidden in every case.
                if (isMyProfileFlag || !error.equals("FORBIDDEN")) {
                    super.showError(error, message);
                } else {
                    timelineView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getContext().getResources().getString(R.string.protectedd));
                }
                loadingProgress.setVisibility(View.GONE);
                timelineEndProgress.setVisibility(View.GONE);
                tileEndProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<List<Share>> response) {
                // A null cursor means a first page or a grid page; the visibility update passes
                // false, so the empty text is left for handleLoadedShots to decide.
                if (fromId == null) {
                    updateViewVisibility(false);
                }

                List<Share> shots = response.body();

                timelineEndProgress.setVisibility(View.GONE);
                tileEndProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);

                handleLoadedShots(shots, fromId, idList, loadType);

                // The timeline scroll listener is reset after every successful page, including
                // grid pages, so it can trigger the next load.
                timelineScrollListener.reset();

            }

            @Override
            protected void handleNetworkError(Throwable t) {
                timelineEndProgress.setVisibility(View.GONE);
                tileEndProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With location permission, this centres on the device location; without it, LocationFetcher
     * is asked instead, and if that fails the map shots are loaded for the current camera.
     */
    private void loadUserLocation(){
        if (PermissionUtils.hasLocationPermission()) {
            moveToMyLocation();
        } else {
            LocationFetcher.fetchLocation(new LocationFetcher.LocationCallback2() {
                @Override
                public void onLocation(LatLng2 latLng2) {
                    if (map != null) {
                    }
                }

                @Override
                public void onError() {
                    loadMapShots();
                }
            });
        }
    }

    /**
     * Sends a page to the right view according to loadType. Any value other than the two
     * more-loads is treated as an initial load, which fills both views.
     */
    private void handleLoadedShots(List<Share> shots, Long fromId, IdList idList, int loadType) {
        if (loadType == LOAD_MORE_TIMELINE) {
            updateTimelineList(shots, fromId);
        } else if (loadType == LOAD_MORE_TILE) {
            updateTileList(shots, idList);
        } else {
            // For the own profile, the page is saved through MediaManager before the pending shots
            // are added, so only server shots are saved; the pending shots from PrefsStore then go
            // at the top.
            if (isMyProfileFlag) {
                MediaManager.saveGroupsAsync(shots);

                List<Share> pendingShots = PrefsStore.getPending(getActivity());
                if (pendingShots != null && pendingShots.size() > 0) {
                    if (shots == null) {
                        shots = new ArrayList<>();
                    }
                    // The pending shots are inserted at index 0 in their stored order, ahead of
                    // the server results; the list is created first if the response body was null.
                    shots.addAll(0, pendingShots);
                }
            }

            // An initial load with no shots at all shows the empty text and leaves both adapters
            // unchanged.
            if (shots != null && shots.size() > 0) {
                updateTimelineList(shots, null);
                updateTileList(shots, null);
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves toward the device's last known location; it does nothing without location permission.
     */
    private void moveToMyLocation() {
        if (PermissionUtils.hasLocationPermission()) {
            enableMyLocation(true);

            // The success listener is tied to the activity, so Play services removes it when the
            // activity stops.
            LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        if (map != null) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the static PoiHistory.entriesById here, so the next map starts with no memory of
     * earlier markers when it checks for overlaps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PoiHistory.entriesById.clear();
    }


    // managing state
    MapShotFilter mapFilter = new MapShotFilter();

    /**
     * Set once, by the first onMapReady call; it stays null until then, and most map helpers check
     * for that.
     */
    private GoogleMap map;
    private ClusterManager<Share> clusterManager;
    /**
     * The clustering algorithm that setUpClusterer installs on the cluster manager.
     */
    private ClusterAlgorithm clusterAlgorithm = new ClusterAlgorithm<>();
    /**
     * Maps share ids to the markers drawn for them. MarkerRenderer fills it, and processMapResults
     * clears it on a zoom change.
     */
    HashMap<Long, Marker> markersByShotId = new HashMap<>();

    /**
     * The zoom level at the last idle event, used to spot zoom changes; -1 makes the first idle
     * event count as one.
     */
    private float lastZoom = -1f;

    private RelativeLayout tileListLayout;
    private RelativeLayout timelineListLayout;

    private WAContainer timelineView;
    private WAContainer tileView;
    private PreCachingLayoutManager tileLayoutManager;
    private PreCachingLayoutManager timelineLayoutManager;
    private EndlessScrollListener tileScrollListener;

    /**
     * The shares behind the grid, used to build the exclusion list for the next grid page;
     * updateTileList resets it on a fresh load.
     */
    private List<Share> timelineShots;

    private TimelineUserProfileAdapter timelineAdapter;
    private PoiSharesAdapter tileAdapter;
    /**
     * The grid sections accumulated so far; fewer than 4 of them triggers another grid page.
     */
    private List<PoiShares> tileSections;

    private ProgressBar loadingProgress;
    private ImageView myLocationButton;
    private ProgressBar timelineEndProgress;
    private ProgressBar tileEndProgress;
    private TextView emptyText;

    /**
     * -1 means no user has been set; onViewCreated then falls back to the stored user.
     */
    private Long userId = -1L;

    /**
     * The map shares request currently in flight, or null.
     */
    private Call<List<Share>> pendingCall;


    private EndlessScrollListener timelineScrollListener;
    /**
     * Bounds from loadMapBounds, applied whichever way round the map and the response arrive.
     */
    private GeoBox mapBounds;

    private boolean isLimitedMode = false;
    private boolean isMyProfileFlag;

    private ShareQuickViewLayout quickView;

    private ShotApiService shotApi;
    private ShareReceiver shotActionHelper;

    public int viewType = 3;

    /**
     * Set true in onMapReady; loadMapBounds checks it before moving the camera.
     */
    private boolean mapReady = false;

    /**
     * The three values are put in the arguments bundle, so onCreate can read them back even when
     * the fragment is recreated.
     */
    public static UserShotFragment newInstance(final boolean isLimitedMode, final boolean isMyProfileFlag, final Long userId) {
        final UserShotFragment fragment = new UserShotFragment();

        final Bundle args = new Bundle();
        args.putBoolean("isLimitedMode", isLimitedMode);
        args.putBoolean("is_myprofile", isMyProfileFlag);
        args.putLong("userid", userId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The API service is created here, before any view or map callback that uses shotApi.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewName(ViewName.UserShot);

        shotApi = RetrofitClient.getRetrofit().create(ShotApiService.class);

        if (getArguments() != null) {
            isLimitedMode = getArguments().getBoolean("isLimitedMode");
            isMyProfileFlag = getArguments().getBoolean("is_myprofile");
            // getLong returns 0 when the key is missing, so the -1 fallback in onViewCreated
            // applies only when -1 was passed in.
            userId = getArguments().getLong("userid");
        }
    }

    /**
     * Handles the my-location button: it centres the map when GPS and permission are both
     * available; otherwise it asks for the location setting, for permission, or for both.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_my_location) {
            if (LocationHelper.isGpsEnabled() && PermissionUtils.hasLocationPermission()) {
                moveToMyLocation();
            } else {
                if (!LocationHelper.isGpsEnabled()) {
                    LocationHelper.requestLocationSettings(getBaseActivity());
                }

                if (!PermissionUtils.hasLocationPermission()) {
                    PermissionUtils.requestLocationPermission(getActivity());
                }
            }
        }
    }

    @Override
    public void onPoiClick(PointOfInterest pointOfInterest) {
        String placeId = pointOfInterest.placeId;
    }

    /**
     * Shows the highest-scoring share of the cluster; returning true tells the cluster manager
     * that the tap was handled.
     */
    @Override
    public boolean onClusterClick(Cluster<Share> cluster) {
        showItemDetails(findMaxPriorityItem(cluster));

        return true;
    }

    /**
     * Shows the tapped share; returning true tells the cluster manager that the tap was handled.
     */
    @Override
    public boolean onClusterItemClick(Share myItem) {
        showItemDetails(myItem);

        return true;
    }

    /**
     * Draws each share as a round photo marker built from its first image; the marker stays hidden
     * until Glide delivers the bitmap.
     */
    private class MarkerRenderer extends DefaultClusterRenderer<Share> {

        /**
         * Reads the map and clusterManager fields, so it must be built after both are assigned, as
         * setUpClusterer does.
         */
        public MarkerRenderer() {
            super(WAApplication.getAppInstance(), map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(final Share item, MarkerOptions markerOptions) {
            String imageUrl = ImageHelper.getFirstId(item);
            // The marker starts invisible, so the default pin never shows before the photo is
            // loaded.
            markerOptions.visible(false);

            RequestBuilder<Bitmap> glideBuilder = Glide.with(WAApplication.getAppInstance()).asBitmap();
            glideBuilder.load(imageUrl);

            // Loads a square bitmap of PrefsStore.CODE_125 pixels per side, cropped to a circle
            // with a 6 px white border.
            glideBuilder.apply(new RequestOptions().transform(new CircleCropBorder(6, Color.WHITE))).into(new SimpleTarget<Bitmap>(PrefsStore.CODE_125, PrefsStore.CODE_125) {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                    // The marker is looked up on the next main-loop pass, so the renderer has
                    // added it by then even when a cached bitmap arrives at once. getMarker returns
                    // null once the item's marker has been removed, for example after
                    // re-clustering, and the late bitmap is then dropped. Rendered items are
                    // recorded in PoiHistory.entriesById, which filterUnmarkedItems checks for
                    // overlaps.
                    new Handler(Looper.getMainLooper()).post(() -> {
                    Marker marker = getMarker(item);
                    if (marker != null) {
                        marker.setVisible(true);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        marker.setAnchor(0.5f, 0.5f);
                        marker.setTag(item);
                        marker.setPosition(item.getPosition());

                        PoiHistory.entriesById.put(item.getShareId(), item);
                        markersByShotId.put(item.getShareId(), marker);
                    }
                    });
                }
            });
        }
    }
    /**
     * Creates the cluster manager and then the renderer, which reads clusterManager in its
     * constructor. Marker and info-window taps go through the cluster manager, which calls back
     * onClusterClick and onClusterItemClick.
     */
    private void setUpClusterer() {

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.

        clusterManager = new ClusterManager<>(getContext(), map);

        MarkerRenderer renderer = new MarkerRenderer();
        clusterManager.setRenderer(renderer);

        clusterManager.setAlgorithm(clusterAlgorithm);
        // This idle listener is replaced by the one onMapReady sets after calling this method.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        quickView.hide();
    }

    /**
     * In limited mode, only the quick view of the share is shown. Otherwise, every current item
     * and cluster marker is passed along with the share to AppActions.showMapShareView.
     */
    private void showItemDetails(Share share) {
        if (this.isLimitedMode) {
            AppActions.showShareQuickView(share, quickView, "YOUR_APP_ID");
        } else {
            ArrayList<Marker> markers = new ArrayList<>();
            markers.addAll(clusterManager.getMarkerCollection().getMarkers());
            markers.addAll(clusterManager.getClusterMarkerCollection().getMarkers());
            AppActions.showMapShareView(markers, share, quickView, "YOUR_APP_ID");
        }

        quickView.show();
    }

    /**
     * Removes everything drawn on the map, including the cluster markers; clearing it does nothing
     * before the map is ready.
     */
    private void clearMap(){
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Turns shares into grid sections. A null excludedIds starts a fresh grid and replaces the
     * adapter's items; a non-null one appends. Either way, fewer than 4 sections triggers another
     * grid page, so a short first page fills the screen.
     */
    private void updateTileList(List<Share> incomingShots, IdList excludedIds) {
        List<PoiShares> incomingTiles = buildSections(incomingShots, excludedIds);

        //pick start of tile feed
        if (excludedIds == null) {
            // On a fresh grid, timelineShots is only refilled when at least one section was built;
            // otherwise it stays empty, and loadMoreTile will not start.
            this.tileSections = new ArrayList<>();
            this.timelineShots = new ArrayList<>();

            if (incomingTiles != null && incomingTiles.size() > 0){
                this.timelineShots.addAll(incomingShots);
                this.tileSections.addAll(incomingTiles);
                tileAdapter.setItems(incomingTiles);

                if (this.tileSections.size() < 4){
                    loadMoreTile();
                }
            }
        } else {
            // When appending, every incoming shot goes into timelineShots, even if none produced a
            // new section.
            this.timelineShots.addAll(incomingShots);

            if (incomingTiles != null && incomingTiles.size() > 0) {
                this.tileSections.addAll(incomingTiles);
                tileAdapter.addItems(incomingTiles);

                if (this.tileSections.size() < 4){
                    loadMoreTile();
                }
            }
        }
    }

    /**
     * A null cursor means a first page, which replaces the timeline's items; any other cursor
     * appends the page.
     */
    private void updateTimelineList(List<Share> shots, Long fromId) {
        if (fromId == null) {
            timelineAdapter.replaceItems(shots);
        } else {
            timelineAdapter.appendItems(shots);
        }
    }

    /**
     * Keeps only the incoming shares that don't overlap a share already rendered inside the
     * current filter bounds. If nothing has been rendered yet, every incoming share is kept. The
     * check compares every incoming share with every rendered one.
     */
    public List<Share> filterUnmarkedItems(List<Share> shots) {
        List<Share> poiListOnScreen = new ArrayList<>();
        List<Share> poiListFiltered = new ArrayList<>();

        // Candidate blockers come from the static PoiHistory.entriesById, which MarkerRenderer
        // fills as markers appear, limited to those mapFilter considers in bounds.
        for (Map.Entry<Long, Share> entry : PoiHistory.entriesById.entrySet()) {
            Share shot = entry.getValue();
            if (mapFilter.isInBounds(shot.getLocation())) {
                 poiListOnScreen.add(shot);
            }
        }

        for (int onScreenIndex=0;onScreenIndex<shots.size(); onScreenIndex++) {
            Share incomingItem = shots.get(onScreenIndex);
            boolean overlapping = false;

            for (int itemIndex = 0; itemIndex < poiListOnScreen.size(); itemIndex++) {
                Share poi = poiListOnScreen.get(itemIndex);

                // Overlap is judged on screen through the current projection, so the same two
                // locations can overlap at one zoom level and not at another.
                overlapping = MapShotFilter.overlaps(incomingItem.getLocation(), poi.getLocation(), map.getProjection());
                if (overlapping) {
                    break;
                }
            }

            if (!overlapping) {
                poiListFiltered.add(incomingItem);
            }

        }

        return poiListFiltered;
    }

    /**
     * Fetches the user's map bounds. If the map is already ready and the fragment attached, the
     * camera is moved now; otherwise onMapReady applies them later.
     */
    public void loadMapBounds() {
        Call<GeoBox> mapBoundsCall = shotApi.getUserMap(this.userId);
        mapBoundsCall.enqueue(new ResponseCallback<GeoBox>(getBaseActivity()) {
            @Override
            public void onSuccess(Response<GeoBox> response) {
                mapBounds = response.body();

                if (mapBounds != null && mapReady && isAdded()) {
                    map.moveCamera(buildBoundsCameraUpdate(mapBounds));
                }
            }
        });
    }

    /**
     * A radius in meters, used to turn meter offsets into degrees.
     */
    private double earthRadius = 6366198d;

    /**
     * Turns meters into degrees of latitude: meters divided by the radius gives radians, which are
     * then converted to degrees. For example, 709 m gives about 0.00638°.
     */
    private double metersToLatDegrees(final double meters) {
        return Math.toDegrees(meters / earthRadius);
    }

    /**
     * Turns meters into degrees of longitude: the radius is shrunk by the cosine of the latitude,
     * so the same distance covers more degrees of longitude nearer the poles.
     */
    private double metersToLngDegrees(final double meters, final double atLatitude) {
        return Math.toDegrees(meters / (Math.cos(Math.toRadians(atLatitude)) * earthRadius));
    }

    /**
     * Shifts a point by the given meters north and east; negative values shift it south and west.
     */
    private LatLng offsetLatLng(final LatLng latLng, final double metersNorth, final double metersEast) {
        final double dLng = metersToLngDegrees(metersEast, latLng.latitude);
        final double dLat = metersToLatDegrees(metersNorth);

        return new LatLng(latLng.latitude + dLat, latLng.longitude + dLng);
    }

    /**
     * Replaces PoiHistory.entries with the incoming shares, updates the filter bounds from the
     * camera, and returns the shares that pass the bounds filter and don't overlap a drawn marker.
     */
    public List<Share> processMapResults(List<Share> incomingPois, boolean isNewZoom) {
        List<Share> itemsToMark;

        PoiHistory.entries.clear();
        PoiHistory.addAll(incomingPois);
        mapFilter.updateBounds(map);

        // The filtering and any clearing happen while holding the lock on PoiHistory.entries.
        synchronized (PoiHistory.entries) {
            itemsToMark = filterUnmarkedItems(mapFilter.getResults());

            // On a zoom change, the clearing happens after filtering, so the returned list was
            // still checked against the old markers.
            if (isNewZoom) {
                PoiHistory.entriesById.clear();
                clusterManager.clearItems();
                markersByShotId.clear();
            }
        }

        return itemsToMark;
    }

    /**
     * Sets up the grid list; scrolling near its end calls loadMoreTile. The adapter receives the
     * profile flag and userId, so this must run after they are known.
     */
    public void initTileView(View view) {
        tileView = (WAContainer) view.findViewById(R.id.rv_shares_tile);

        tileLayoutManager = new PreCachingLayoutManager(getActivity());
        tileLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The layout manager gets extra layout space equal to one real screen height.
        tileLayoutManager.setExtraLayoutSpace(ScreenUtils.getRealHeight());

        tileView.setLayoutManager(tileLayoutManager);
        tileScrollListener = new EndlessScrollListener(tileLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMoreTile();
            }
        };
        tileView.addOnScrollListener(tileScrollListener);


        tileAdapter = new PoiSharesAdapter( getBaseActivity(), isMyProfileFlag, userId );
        tileView.setAdapter(tileAdapter);
    }

    /**
     * Sets up the timeline list; scrolling near its end calls loadMoreTimeline.
     */
    public void initTimelineView(View view) {
        timelineView = (WAContainer) view.findViewById(R.id.rv_shares_timeline);

        timelineLayoutManager = new PreCachingLayoutManager(getActivity());
        timelineLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        timelineLayoutManager.setExtraLayoutSpace(ScreenUtils.getRealHeight());

        timelineView.setLayoutManager(timelineLayoutManager);
        timelineScrollListener = new EndlessScrollListener(timelineLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMoreTimeline();
            }
        };
        timelineView.addOnScrollListener(timelineScrollListener);

        timelineAdapter = new TimelineUserProfileAdapter(getBaseActivity(), timelineView);
        timelineView.setAdapter(timelineAdapter);
    }

    /**
     * Pages the timeline, using the last valid item's share id as the cursor; it does nothing
     * while the timeline is empty.
     */
    public void loadMoreTimeline() {
        List<Share> timelineItems = timelineAdapter.getValidItems();
        if (timelineItems != null && timelineItems.size() > 0) {
            timelineEndProgress.setVisibility(View.VISIBLE);
            Long lastShotId = timelineItems.get(timelineItems.size() - 1).getShareId();
            loadTimeline(lastShotId, null, LOAD_MORE_TIMELINE);
        }
    }

    /**
     * Requests a grid page that excludes the sections already shown, by sending every current
     * section's poi id; it does nothing until timelineShots holds shares.
     */
    private void loadMoreTile() {
        if (timelineShots != null && timelineShots.size() > 0) {
            tileEndProgress.setVisibility(View.VISIBLE);

            IdList idList = new IdList();
            for (PoiShares tileSection : tileAdapter.getItems()) {
                idList.addId(tileSection.getPoiId());
            }

            loadTimeline(null, idList, LOAD_MORE_TILE);
        }
    }

    /**
     * Groups shares into sections by poi id, with the newest last share date first. A share with
     * no poi summary is given an id of -1 and an empty summary, so all such shares fall into one
     * section.
     */
    public List<PoiShares> buildSections(List<Share> shots, IdList excludedIdList) {
        //exclude timeline items
        if (excludedIdList != null && excludedIdList.getIds() != null && excludedIdList.getIds().size() > 0){
            // When the exclusion list is non-empty, the shares AppActions.excludeItems removes,
            // based on timelineShots, are dropped before grouping.
            shots = AppActions.excludeItems(timelineShots, shots);
        }

        List<Share> newList = new ArrayList<>();

        // This pass runs only when the id list exists but holds no ids. It drops any share whose
        // poi id already matches an existing section.
        if (tileSections != null && shots != null && excludedIdList != null && excludedIdList.getIds() == null) {
            for (int index = 0; index < shots.size(); index++) {
                boolean exists = false;
                for (int sectionIndex = 0; sectionIndex < tileSections.size(); sectionIndex++) {
                    if (shots.get(index).getPoiSummary() != null && shots.get(index).getPoiSummary().getPoiId() != null && shots.get(index).getPoiSummary().getPoiId().equals(tileSections.get(sectionIndex).getPoiId())) {
                        exists = true;
                    }
                }

                if (!exists) {
                    newList.add(shots.get(index));
                }
            }

            shots = newList;
        }

        // This local list shadows the tileSections field; the field is not changed here.
        List<PoiShares> tileSections = new ArrayList<>();
        Map<Long, List<Share>> sectionMap = new HashMap<>();

        for (Share shot : shots) {
            if (shot.getPoiSummary() == null) {
                shot.setPoiSummary(new PoiSummary(-1L, ""));
            }
            Long poiId = shot.getPoiSummary().getPoiId();
            List<Share> sectionShots;
            if (sectionMap.containsKey(poiId)) {
                sectionShots = sectionMap.get(poiId);
                sectionShots.add(shot);
            } else {
                sectionShots = new ArrayList<>();
                sectionShots.add(shot);
                sectionMap.put(poiId, sectionShots);
            }
        }

        for (Long poiId : sectionMap.keySet()) {
            List<Share> sectionShots = sectionMap.get(poiId);
            PoiShares tileSection = new PoiShares(poiId, sectionShots);
            // A section with no last share date is dated now, so it sorts ahead of the dated
            // sections.
            if (tileSection.getLastShareDate() == null) {
                tileSection.setLastShareDate(DateUtils2.now());
            }
            tileSections.add(tileSection);
        }
        // Comparing the second section with the first sorts the sections by descending last share
        // date.
        Collections.sort(tileSections, new Comparator<PoiShares>() {
            @Override
            public int compare(PoiShares tileSection, PoiShares tileSection1) {
                return tileSection1.getLastShareDate().compareTo(tileSection.getLastShareDate());
            }
        });
        return tileSections;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A matching request code with an OK result clears every marker from the map.
        if (requestCode == PrefsStore.CODE_698 && resultCode == Activity.RESULT_OK) {
            clearMap();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshDataFromApi(RefreshDataEvent event) {
        // The sticky event is removed on receipt, so a later registration doesn't reload the page
        // again.
        EventBus.getDefault().removeStickyEvent(RefreshDataEvent.class);
        loadTimeline(null, null, LOAD_INITIAL);
    }

    /**
     * AppFlags is posted whenever the pending shots change (a shot posted, uploaded or failed, the
     * last pending one deleted); the list is reloaded so the pending shots on top are current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPendingSharesChanged(AppFlags event) {
        loadTimeline(null, null, LOAD_INITIAL);
    }

    /**
     * Receives sticky events, so a view type posted before this fragment registered is still
     * applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSetShowViewTypeEvent(ShowViewTypeEvent event) {
        EventBus.getDefault().removeStickyEvent(ShowViewTypeEvent.class);
        // Switches to the requested mode and then shows the empty text if the chosen list has no
        // items.
        if (event.viewType > -1) {
            viewType = event.viewType;
        }
        updateViewVisibility(true);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the share receiver and detaches both adapters before the views are
        // destroyed.
        shotActionHelper.unregister();

        if (timelineView != null){
            timelineView.setAdapter(null);
        }

        if (tileView != null){
            tileView.setAdapter(null);
        }
        super.onDestroyView();
    }


    /**
     * Shows the list that matches viewType and hides the other. The empty text is shown only when
     * checkListContent is true and the chosen list is empty; in these two modes it is never
     * hidden.
     */
    public void updateViewVisibility(boolean checkListContent){
        // The map mode hides both lists and the empty text.
        if (viewType == ProfileFragment.MODE_MAP){
            tileListLayout.setVisibility(View.GONE);
            timelineListLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        else if (viewType == ProfileFragment.MODE_TIMELINE){
            timelineListLayout.setVisibility(View.VISIBLE);
            tileListLayout.setVisibility(View.GONE);
            if (timelineAdapter.getItemCount() == 0 && checkListContent) {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        else if (viewType == ProfileFragment.MODE_GRID){
            tileListLayout.setVisibility(View.VISIBLE);
            timelineListLayout.setVisibility(View.GONE);
            if (tileAdapter.sharesSize() == 0 && checkListContent) {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

}
