/*
 * Shows search results for shared shots in three switchable views: a clustered map, a timeline
 * list and a grid. Map results come from an area request built from the visible region each time
 * the camera settles. List and grid results come from a paged keyword search that fills both
 * adapters at once. The map path passes shots through shotFilter, the shared PoiHistory tables and
 * markersById, so markers already on screen are not added twice. Search, reset and view-type
 * changes arrive as EventBus events; paging state (firstPage, nextPage, loading, endReached)
 * decides whether a response replaces or extends the lists.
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
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.ShotMediaGridAdapter;
import co.welmevia.adapter.TimelineShotSearchAdapter;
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
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.IdList;
import app.model.geo.MapBounds;
import app.model.geo.OptionalGeoPoint;
import app.model.geo.SearchRequest;
import app.chat.ChatDraft;
import app.ui.base.BaseFragment;
import app.image.ImageHelper;
import app.model.GeoBox;
import app.model2.GeoPoint;
import app.model2.Share;
import app.geo.LatLng2;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.util.ScreenUtils;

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
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import app.log.Logger;

/**
 * The fragment is its own listener for map clicks, POI clicks, the my-location button and cluster
 * taps, so the map and the cluster manager call back into the methods below.
 */
public class SearchShotFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnPoiClickListener, View.OnClickListener, ClusterManager.OnClusterClickListener<Share>, ClusterManager.OnClusterItemClickListener<Share> {
    private EndlessScrollListener endlessScrollListener;
    private GridView gridView;

    public TextView emptyText;
    private ProgressBar gridProgress;
    private RelativeLayout recyclerContainer;
    private ProgressBar recyclerProgress;
    private RelativeLayout gridContainer;
    private ImageView myLocationButton;

    private PreCachingLayoutManager layoutManager;
    private WAContainer recyclerView;
    private TimelineShotSearchAdapter timelineAdapter;

    private GoogleMap map;
    private boolean limitedMode = false;
    private ShotMediaGridAdapter gridAdapter;
    private ClusterManager<Share> clusterManager;
    private ClusterAlgorithm clusterAlgorithm = new ClusterAlgorithm();
    private ShareQuickViewLayout quickView;
    /**
     * Starts at -1, which a camera zoom never equals, so the first camera idle always counts as a
     * zoom change and clears the cluster state.
     */
    private float lastZoom = -1;
    public String searchQuery;
    /**
     * Null means the next response replaces the list and grid contents; any non-null value makes
     * addToGrid and addToTimeline append instead.
     */
    IdList nextPage;
    /**
     * Set by fetchShots and cleared in every callback path, so the grid scroll listener cannot
     * start a second request while one is pending.
     */
    private Boolean loading = false;
    /**
     * Set when a search page comes back empty; the grid scroll listener then stops asking for
     * more. Only a new search query clears it.
     */
    private Boolean endReached = false;
    /**
     * True until the first search response arrives; fetchShots then sends an empty seen-id list
     * and clears nextPage.
     */
    boolean firstPage = true;
    MapShotFilter shotFilter = new MapShotFilter();
    /**
     * Markers whose icon has loaded, keyed by share id; cleared on zoom changes and new searches.
     */
    HashMap<Long, Marker> markersById = new HashMap<>();

    private ShotApiService api2;
    private Call<List<Share>> searchCall;
    /**
     * Map area of the last request, rebuilt on every buildSearchRequest call.
     */
    MapBounds searchArea;

    /**
     * Compared against the SearchPagerFragment view constants in updateViewVisibility; replaced by
     * SetShowViewTypeEvent.
     */
    public int viewType = 2;
    public int timelineType = 1;
    /**
     * fetchShots builds nextPage from the timeline adapter only when the load type equals
     * timelineType (1); loadMode (2) makes it use the grid adapter instead.
     */
    public int loadMode = 2;
    /**
     * Mirrors what the timeline adapter holds; loadNextPage only fetches once it has at least one
     * entry.
     */
    private List<Share> shots;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.SearchShot);
        super.onCreate(savedInstanceState);
        api2 = RetrofitClient.getRetrofit().create(ShotApiService.class);

        if (getArguments() != null) {
            // Without arguments the fragment stays in full mode.
            limitedMode = getArguments().getBoolean("isLimitedMode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_shot, container, false);

        // The map is a child fragment; getMapAsync calls onMapReady later, so map stays null until
        // then and loadShots and the location helpers check for that.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_discover);
        mapFragment.getMapAsync(this);
        myLocationButton = (ImageView) view.findViewById(R.id.iv_my_location);

        myLocationButton.setOnClickListener(this);

        quickView = (ShareQuickViewLayout) view.findViewById(R.id.relativeLayoutMapquickViewAll);
        // In limited mode there is no my-location button, matching the fixed zoom set in
        // onMapReady.
        if (limitedMode) {
            myLocationButton.setVisibility(View.GONE);
        }

        emptyText = view.findViewById(R.id.textViewNothingSeemsTobe);
        emptyText.setText(getResources().getString(R.string.string_nothing_seems_to_be_here));

        gridContainer = view.findViewById(R.id.rl_grid_ms);
        recyclerContainer = view.findViewById(R.id.rl_rv_ms);
        gridView = view.findViewById(R.id.gv_ms);
        gridProgress = (ProgressBar) view.findViewById(R.id.pb_end_ms);
        recyclerProgress = (ProgressBar) view.findViewById(R.id.pb_rv_end_ms);
        recyclerView = view.findViewById(R.id.rv_shares_fav);

        layoutManager = new PreCachingLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The layout manager lays out one extra screen height, so upcoming timeline items are
        // prepared before they scroll in.
        layoutManager.setExtraLayoutSpace(ScreenUtils.getRealHeight());

        // Reaching the end of the timeline calls loadNextPage, which only fetches when shots is
        // non-empty.
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextPage();
            }

        };

        recyclerView.addOnScrollListener(endlessScrollListener);

        timelineAdapter = new TimelineShotSearchAdapter(getBaseActivity(), recyclerView);
        recyclerView.setAdapter(timelineAdapter);
        setupGrid();
        updateViewVisibility();
        return view;
    }

    private void setupGrid() {
        // The same string key is passed to AppActions in showItemDetail.
        gridAdapter = new ShotMediaGridAdapter(getActivity(), "-1853007448");
        gridView.setAdapter(gridAdapter);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.log("GridView firstVisibleItem" + firstVisibleItem + "\nLastVisibleItem" + totalItemCount);
                // Loads the next grid page when the last item is visible. The non-empty check
                // stops a fetch during the first empty layout. loading is cleared once the
                // response or its error arrives.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && gridAdapter.getItems().size() > 0 && !endReached) {
                    // loadMode is not timelineType, so fetchShots builds the next page from the
                    // grid adapter.
                    gridProgress.setVisibility(View.VISIBLE);
                    fetchShots(loadMode);
                }
            }
        });
    }

    public void updateViewVisibility() {
        // Map view hides both lists and the empty text; the map itself is not toggled here.
        // Timeline and grid views leave the empty text to showShots, and any other value changes
        // nothing.
        if (viewType == SearchPagerFragment.MAP_VIEW) {
            gridContainer.setVisibility(View.GONE);
            recyclerContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else if (viewType == SearchPagerFragment.TIMELINE_VIEW) {
            gridContainer.setVisibility(View.GONE);
            recyclerContainer.setVisibility(View.VISIBLE);
        } else if (viewType == SearchPagerFragment.GRID_VIEW) {
            gridContainer.setVisibility(View.VISIBLE);
            recyclerContainer.setVisibility(View.GONE);
        }
    }

    private void loadShots() {
        // Runs only once the map exists and while the fragment is attached and shown; otherwise
        // the camera idle that triggered it is ignored.
        if (map == null || !isAdded() || !isUserVisible()) {
            return;
        }

        // Reclusters the items already held before the request goes out, so the current markers
        // match the new camera.
        clusterManager.cluster();

        SearchRequest request = buildSearchRequest();
        // The request carries the camera zoom rounded to a whole level, for example 11.6 becomes
        // 12.
        request.setZoomLevel(Math.round(map.getCameraPosition().zoom));

        // Kept in searchCall so onCameraMoveStarted can cancel it when the user moves the map
        // again.
        searchCall = api2.getMapAreaShots(request);
        searchCall.enqueue(new ResponseCallback<List<Share>>(null) {
            @Override
            public void onSuccess(retrofit2.Response<List<Share>> response) {
                List<Share> entries = response.body();
                Logger.log("Map Shot count" + entries.size());
                // The response replaces PoiHistory.entries, and the filter's in-bounds results are
                // checked against shown markers. A zoom-based filter then thins the list, and a
                // second overlap check drops shots that would sit on a marker already drawn.
                entries = filterAndCluster(entries, false);
                entries = MapShotFilter.getFilteredShots(entries, map.getCameraPosition().zoom);

                entries = filterNewItems(entries);
                clusterManager.addItems(entries);
                clusterManager.cluster();
            }
        });
    }

    private SearchRequest buildSearchRequest() {
        // Map bounds give north-east and south-west corners; the box takes its top-left from the
        // north latitude with the west longitude and its bottom-right from the south latitude with
        // the east longitude.
        LatLngBounds fromScreen = map.getProjection().getVisibleRegion().latLngBounds;

        GeoBox box = new GeoBox(
                new GeoPoint(fromScreen.northeast.latitude, fromScreen.southwest.longitude),
                new GeoPoint(fromScreen.southwest.latitude, fromScreen.northeast.longitude));
        SearchRequest shotSearchRequest = new SearchRequest();

        // Screen width and height are each divided by CODE_125 with integer division, so a partial
        // cell at the edge is dropped. The width count is sent as the column count and the height
        // count as the row count.
        int row = ScreenUtils.getRealWidth() / PrefsStore.CODE_125;
        int column = ScreenUtils.getRealHeight() / PrefsStore.CODE_125;
        searchArea = new MapBounds();
        searchArea.setBottomRight(new app.model.geo.GeoPoint(box.getBottomRight().getLat(), box.getBottomRight().getLon()));
        searchArea.setTopLeft(new app.model.geo.LatLng2(box.getTopLeft().getLat(), box.getTopLeft().getLon()));
        shotSearchRequest.setMapBound(searchArea);
        // Area requests always ask for page 0 with a record count of 0.
        shotSearchRequest.setPage(0);
        shotSearchRequest.setColumn(row);
        shotSearchRequest.setKeyword(searchQuery);
        shotSearchRequest.setRow(column);
        shotSearchRequest.setRecordCount(0);

        // A stored user location is attached when there is one; otherwise an empty
        // OptionalGeoPoint is sent.
        if (PrefsStore.hasLocation(WAApplication.getAppInstance())) {
            shotSearchRequest.setLocation(new OptionalGeoPoint(PrefsStore.getLocation(WAApplication.getAppInstance()).getLatitude(), PrefsStore.getLocation(WAApplication.getAppInstance()).getLongitude()));
        }else {
            shotSearchRequest.setLocation(new OptionalGeoPoint());
        }
        return shotSearchRequest;
    }

    /**
     * Picks the cluster member with the highest like score; a null score counts as 0 and scores
     * are cut to int. Example: scores null, 3 and 7 give the share scored 7.
     */
    private Share maxItemOf(Cluster<Share> cluster) {
        return Collections.max(cluster.getItems(), (a, b) -> {
            long a1 = a.getLikeScore() == null ? 0 : a.getLikeScore().intValue();
            long b1 = b.getLikeScore() == null ? 0 : b.getLikeScore().intValue();
            return (a1 < b1) ? -1 : (a1 == b1) ? 0 : 1;
        });
    }

    @Override
    public void onPoiClick(PointOfInterest poi) {
        String placeId = poi.placeId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // PoiHistory is static, so clearing it here also drops any rendered-shot history another
        // holder of it would see.
        PoiHistory.entriesById.clear();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // When clicking on the map the quick view will be hidden.
        quickView.hide();
    }

    @Override
    public boolean onClusterClick(Cluster<Share> cluster) {
        // A cluster tap opens the detail of its most-liked shot; returning true tells the cluster
        // manager the click is handled.
        showItemDetail(maxItemOf(cluster));
        return true;
    }

    @Override
    public boolean onClusterItemClick(Share item) {
        showItemDetail(item);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // The style is applied on every call, before the check below, and a missing style
            // resource is only logged.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.discovery_map_style));
        } catch (Resources.NotFoundException e) {
            Logger.error(e);
        }

        // Only the first map delivered is wired up; later calls keep the existing setup.
        if (map != null) return;
        map = googleMap;
        map.setOnMapClickListener(this);
        map.setOnPoiClickListener(this);

        if (limitedMode) {
            // Set zoom level to 7 to remove zooming capabilities.
            map.setMaxZoomPreference(7);
            // Min and max zoom both 7 lock the camera at that level.
            map.setMinZoomPreference(7);
            map.getUiSettings().setZoomGesturesEnabled(false);
        } else {
            map.getUiSettings().setZoomGesturesEnabled(true);
            // Full mode allows pinch zoom up to level 16.
            map.setMaxZoomPreference(16);
        }

        // The built-in location button is off because myLocationButton does this job through
        // onClick.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        // The object responsible to handle the clustering. Needs the class to render the POI,
        // the algorithm to decide which POI are clustered together.
        clusterManager = new ClusterManager<Share>(getContext(), map);
        // ShotClusterRenderer reads clusterManager in its constructor, so it has to be created
        // after the assignment above.
        clusterManager.setRenderer(new ShotClusterRenderer());
        clusterManager.setAlgorithm(clusterAlgorithm);
        // Let the ClusterManager handle marker and info window clicks; the camera idle
        // listener is replaced below.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);

        // The idle listener set above is replaced here; clustering after a camera move therefore
        // happens through the cluster() calls in loadShots.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Exact float comparison, so any zoom change, however small, clears the markers
                // and rendered history inside filterAndCluster.
                boolean zoomChanged = lastZoom != map.getCameraPosition().zoom;
                // An empty list clears PoiHistory.entries and refreshes the filter bounds; the
                // returned list is not used.
                filterAndCluster(new ArrayList<>(), zoomChanged);
                loadShots();
                lastZoom = map.getCameraPosition().zoom;
            }
        });

        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Cancelling the pending area request means a late reply for the old region is
                // never added to the clusters.
                if (searchCall != null) {
                    searchCall.cancel();
                    searchCall = null;
                }

            }
        });
        // When hidden, centering waits for trackOpened.
        if (isUserVisible()) {
            centerOnUserLocation();
        }
    }

    /**
     * Keeps only those new shots whose screen position does not overlap a shot already rendered
     * inside the filter's bounds. Rendered shots are those whose marker icon has loaded (see
     * ShotClusterRenderer). New shots are not compared with each other, so two overlapping new
     * ones both pass. Example: three new shots, one over an existing marker, return two.
     */
    public List<Share> filterNewItems(List<Share> newEntities) {
        List<Share> existingShots = new ArrayList<>();
        List<Share> visibleShots = new ArrayList<>();

        for (Map.Entry<Long, Share> entry : PoiHistory.entriesById.entrySet()) {
            Share shot = entry.getValue();
            if (shotFilter.isInBounds(shot.getLocation())) {
                existingShots.add(shot);
            }
        }

        for (int i = 0; i < newEntities.size(); i++) {
            boolean isOverlapping = false;
            Share s1 = newEntities.get(i);

            for (int j = 0; j < existingShots.size(); j++) {
                Share s2 = existingShots.get(j);
                // The overlap test uses the current map projection, so the result depends on the
                // zoom at the moment the response arrives.
                isOverlapping = MapShotFilter.overlaps(s1.getLocation(), s2.getLocation(), map.getProjection());
                if (isOverlapping) {
                    break;
                }
            }
            if (!isOverlapping) {
                visibleShots.add(s1);
            }
        }
        return visibleShots;
    }

    public List<Share> filterAndCluster(List<Share> newShots, boolean isZoomChanged) {
        // PoiHistory.entries is replaced wholesale by the new shots before the bounds are
        // refreshed from the map.
        PoiHistory.entries.clear();
        PoiHistory.addAll(newShots);

        shotFilter.updateBounds(map);
        List<Share> filteredPois = null;
        // The work is synchronized on PoiHistory.entries, guarding the shared static list.
        synchronized (PoiHistory.entries) {

            filteredPois = shotFilter.getResults();

            filteredPois = filterNewItems(filteredPois);
            // After a zoom change, rendered history, cluster items and markers are all dropped, so
            // the next area load draws everything for the new zoom.
            if (isZoomChanged) {
                PoiHistory.entriesById.clear();
                clusterManager.clearItems();
                markersById.clear();
            }
        }
        return filteredPois;
    }

    private void showItemDetail(Share share) {
        // Limited mode shows only the tapped share; full mode also passes every item and cluster
        // marker now on the map.
        if (limitedMode) {
            AppActions.showShareQuickView(share, quickView, "-1853007448");
        } else {
            ArrayList<Marker> markersList = new ArrayList<>();
            markersList.addAll(clusterManager.getMarkerCollection().getMarkers());
            markersList.addAll(clusterManager.getClusterMarkerCollection().getMarkers());
            AppActions.showMapShareView(markersList, share, quickView, "-1853007448");
        }
        quickView.show();
    }

    private void clearMap() {
        if (map != null) {
            // Removes every marker and overlay from the map; the cluster manager's item list is
            // not touched here.
            map.clear();
        }
    }

    private void centerOnUserLocation() {
        // With location permission the last known fix is used at zoom 15; without it
        // LocationFetcher supplies a coarser position at zoom 7.
        if (PermissionUtils.hasLocationPermission()) {
            centerOnLastLocation();
        } else {
            LocationFetcher.fetchLocation(new LocationFetcher.LocationCallback2() {
                @Override
                public void onError() {
                    // not able to detect user location and no domain either.

                    // load shots from api
                    loadShots();
                }

                @Override
                public void onLocation(LatLng2 locationTemp) {
                    // Moving the camera fires the camera idle listener, which loads shots for the
                    // new area.
                    if (map == null) return;
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(locationTemp.getLatitude(), locationTemp.getLongitude()),
                            7));
                }
            });
        }
    }

    /**
     * Marker icons are the shot's first image, cut to a circle with a white border and drawn at
     * CODE_125 pixels square.
     */
    private class ShotClusterRenderer extends DefaultClusterRenderer<Share> {

        public ShotClusterRenderer() {
            super(WAApplication.getAppInstance(), SearchShotFragment.this.map, SearchShotFragment.this.clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Share share, MarkerOptions markerOptions) {
            String personImage = ImageHelper.getFirstId(share);

            // The marker starts hidden and becomes visible only after its bitmap has loaded.
            markerOptions.visible(false);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(WAApplication.getAppInstance()).asBitmap();
            requestBuilder.
                    load(personImage);
            requestBuilder.apply(new RequestOptions().transform(new CircleCropBorder(6, Color.WHITE)))
                    .into(new SimpleTarget<Bitmap>(PrefsStore.CODE_125,
                            PrefsStore.CODE_125) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Once the marker exists, the shot is recorded as rendered in
                            // PoiHistory.entriesById and markersById, which filterNewItems then
                            // checks against.
                            Marker marker = getMarker(share);
                            if (marker != null) {
                                marker.setVisible(true);
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(resource));
                                marker.setAnchor(0.5f, 0.5f);
                                marker.setTag(share);
                                marker.setPosition(share.getPosition());
                                PoiHistory.entriesById.put(share.getShareId(), share);
                                markersById.put(share.getShareId(), marker);
                            } else {
                                // A cached image arrives before the marker exists: the options still apply.
                                markerOptions.visible(true).icon(BitmapDescriptorFactory.fromBitmap(resource)).anchor(0.5f, 0.5f);
                            }

                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for CODE_698 wipes the map drawing.
        if (requestCode == PrefsStore.CODE_698) {
            if (resultCode == Activity.RESULT_OK) {
                clearMap();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_my_location) {
            // A missing GPS setting and a missing permission are each requested, both in the same
            // tap if needed; centering happens only on a tap when both are in place.
            if (!LocationHelper.isGpsEnabled() || !PermissionUtils.hasLocationPermission()) {
                if (!LocationHelper.isGpsEnabled()) {
                    LocationHelper.requestLocationSettings(getBaseActivity());
                }
                if (!PermissionUtils.hasLocationPermission()) {
                    PermissionUtils.requestLocationPermission(getActivity());
                }
            } else {
                centerOnLastLocation();
            }
        }
    }

    private void centerOnLastLocation() {
        // Turns on the map's location layer before reading the last fix.
        if (!PermissionUtils.hasLocationPermission()) return;
        setLocationLayer(true);
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The fused provider may have no fix and return null; the camera then
                        // stays where it is.
                        if (location != null && map != null) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(location.getLatitude(), location.getLongitude()),
                                    15));
                        }
                    }
                });
    }

    private void setLocationLayer(boolean value) {
        if (map != null) {
            // No-op until onMapReady has run.
            map.setMyLocationEnabled(value);
        }
    }

    public void resetSearch() {
        // Only clears the keyword and hides the quick view; markers and list contents stay.
        searchQuery = null;
        quickView.hide();
    }

    @Override
    public void trackOpened(boolean firstVisible) {
        super.trackOpened(firstVisible);
        // The location layer is turned on when opened only if both permission and GPS are
        // available.
        if (PermissionUtils.hasLocationPermission() && LocationHelper.isGpsEnabled()) {
            setLocationLayer(true);
        }
        // On the first time shown, the map centers on the user and the search is reset.
        if (firstVisible) {
            centerOnUserLocation();
            resetSearch();
        }
    }

    @Override
    public void trackClosed(boolean pause) {
        super.trackClosed(pause);
        // The location layer is turned off whenever the fragment is hidden or paused.
        setLocationLayer(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onSearchShotEvent(SearchShotEvent event){
        // Repeating the current query triggers no reload; only a pending sticky reset event is
        // removed.
        if(searchQuery != null && searchQuery.equals(event.query)){
            EventBus.getDefault().removeStickyEvent(ResetSearchShotEvent.class);
        }else {
            searchQuery = event.query;
            // A new query restarts paging: firstPage makes fetchShots send empty seen ids and
            // replace both lists, and the map state is cleared so loadShots redraws matches for
            // the area.
            firstPage = true;
            fetchShots(loadMode);
            if (clusterManager != null) {
                clusterManager.clearItems();
            }
            markersById.clear();
            PoiHistory.entriesById.clear();
            endReached = false;
            loadShots();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) public void onResetSearchShotEvent(ResetSearchShotEvent event) {
        // Sticky, so it is delivered even if posted before the fragment subscribed; removing it
        // makes it apply once.
        EventBus.getDefault().removeStickyEvent(ResetSearchShotEvent.class);
        resetSearch();
    }

    public static class ResetSearchShotEvent {
    }

    public static class SearchShotEvent {
        public String query;
    }

    private void fetchShots(int loadType) {
        // loading stays true until one of the three callbacks below runs.
        loading = true;
        ChatDraft request = new ChatDraft();
        request.setCurrentLocation(PrefsStore.getLocation(WAApplication.getAppContext()));

        if (firstPage) {
            nextPage = null;
            request.setSeenIds(new IdList());
        } else {
            // Later pages take nextPage from the adapter for the view that asked; the seen ids
            // always come from the timeline adapter.
            if (loadType == timelineType) {
                nextPage = timelineAdapter.buildSearchParams();
            } else {
                nextPage = gridAdapter.buildShotGroup();
            }
            request.setSeenIds(timelineAdapter.buildSearchParams());
        }

        request.setText(searchQuery);
        api2.searchShots(request).enqueue(new ResponseCallback<List<Share>>(getBaseActivity()) {

            @Override
            protected void showError(String code, String message) {
                // FORBIDDEN hides the timeline container without the default error display; any
                // other code uses the base handling.
                if (code.equals("FORBIDDEN")) {
                    recyclerContainer.setVisibility(View.GONE);
                } else {
                    super.showError(code, message);
                }
                gridProgress.setVisibility(View.GONE);
                recyclerProgress.setVisibility(View.GONE);
                loading = false;
            }

            @Override
            protected void handleNetworkError(Throwable error) {
                super.handleNetworkError(error);
                gridProgress.setVisibility(View.GONE);
                recyclerProgress.setVisibility(View.GONE);
                loading = false;
            }

            @Override
            public void onSuccess(retrofit2.Response<List<Share>> response) {
                gridProgress.setVisibility(View.GONE);
                recyclerProgress.setVisibility(View.GONE);
                List<Share> list = response.body();
                // Any response, even an empty one, ends first-page mode, so the next fetch
                // appends.
                firstPage = false;
                showShots(list);
                loading = false;
            }
        });
    }

    private void showShots(List<Share> list) {
        // An empty page sets endReached, which stops grid scroll loading.
        if (list.size() == 0) {
            endReached = true;
        }
        addToGrid(list);
        addToTimeline(list);

        // The empty text follows the grid's item count in every view type, since both adapters
        // receive the same pages.
        if (gridAdapter != null && gridAdapter.getCount() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void addToGrid(List<Share> list) {
        // nextPage is null only for the first page, which replaces the grid; later pages are
        // appended.
        if(nextPage == null){
            gridAdapter.setItems(list);
        }else {
            gridAdapter.appendItems(list);
        }
    }

    private void addToTimeline(List<Share> list) {
        if (nextPage == null) {
            // shots is rebuilt on the first page so it matches what the timeline adapter now
            // holds.
            shots = new ArrayList<>();
            shots.addAll(list);
            timelineAdapter.replaceItems(list);
        } else {
            if (shots == null) {
                shots = new ArrayList<>();
            }
            shots.addAll(list);
            timelineAdapter.appendItems(list);
        }
    }

    public void loadNextPage() {
        // No timeline paging happens until the first page has produced at least one shot.
        if (shots != null && shots.size() > 0) {
            recyclerProgress.setVisibility(View.VISIBLE);
            fetchShots(timelineType);
        }
    }

    public static class SetShowViewTypeEvent {
        public int viewType;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) public void onSetShowViewTypeEvent(SetShowViewTypeEvent event) {
        // The sticky event is removed after handling so a later subscriber does not apply an old
        // view type.
        EventBus.getDefault().removeStickyEvent(SetShowViewTypeEvent.class);
        this.viewType = event.viewType;
        updateViewVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        // Both checks are needed because the hint can arrive before onCreateView has created the
        // views; the visibility change is then passed to the timeline container.
        if (timelineAdapter != null && recyclerView != null) {
            if (isUserVisible) {
                recyclerView.onWindowVisibilityChanged(View.VISIBLE);
            } else {
                recyclerView.onWindowVisibilityChanged(View.GONE);
            }
        }
    }
}
