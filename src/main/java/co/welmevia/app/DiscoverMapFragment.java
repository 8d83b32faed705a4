/*
 * Shows shared shots as clustered, photo-style markers for whatever part of the map is in view,
 * and lets the user open a quick view for a marker, a cluster or a searched place. When the camera
 * stops moving, refreshItems and loadPlaces run: they request shots for the visible box, drop
 * those hidden by the current zoom or overlapping already-rendered history, and hand the rest to
 * the cluster manager. PlaceClusterRenderer then loads each shot's image and records the shot in
 * PoiHistory.entriesById and markersById, which later filtering and clearing rely on. Camera
 * movement cancels the request in flight. Limited mode fixes zoom at 7 and hides the location and
 * search buttons.
 */
package co.welmevia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.geo.MapBounds;
import app.model.geo.OptionalGeoPoint;
import app.model.geo.SearchRequest;
import app.image.ImageHelper;
import app.model.GeoBox;
import app.model2.Poi;
import app.model2.Share;
import app.ui.base.BaseFragment;
import app.util.AppUtils;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.util.ScreenUtils;
import app.log.Logger;

import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.ShareQuickViewLayout;
import co.welmevia.helpers.CircleCropBorder;
import co.welmevia.helpers.LocationHelper;
import co.welmevia.helpers.ClusterAlgorithm;
import co.welmevia.map.LocationFetcher;
import co.welmevia.map.MapShotFilter;
import co.welmevia.map.PoiHistory;
import co.welmevia.map.PoiQuickViewLayout;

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
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.PointOfInterest;
import com.google.android.libraries.maps.model.VisibleRegion;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class DiscoverMapFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnPoiClickListener, View.OnClickListener, ClusterManager.OnClusterClickListener<Share>, ClusterManager.OnClusterItemClickListener<Share> {
    /**
     * Request for the current visible area; cancelled and nulled as soon as the camera starts
     * moving, and reissued when the camera next goes idle.
     */
    private Call<List<Share>> placesCall;
    /**
     * Share passed in as JSON through the arguments; loadPlaces puts it first in each batch if
     * absent, and the initial camera centres on it at zoom 15 when its coordinates are not both
     * zero.
     */
    private Share initialPlace;
    /**
     * At most one marker for a searched location: showTempMarker replaces it, and closing the POI
     * quick view removes it.
     */
    private Marker tempMarker;
    /**
     * Null until onMapReady, so every callback that can arrive earlier checks it first.
     */
    private GoogleMap map;
    private ImageView myLocationButton;
    private ImageView searchButton;
    private PlaceSearchDialog presenter;
    private PoiQuickViewLayout poiQuickView;
    private ShareQuickViewLayout shareQuickView;
    private ShotApiService placesApi;
    /**
     * Stays true when the fragment has no arguments, which gives the locked-zoom view with no
     * buttons.
     */
    private boolean isLimitedMode = true;
    private boolean isSearchOpen = false;
    /**
     * Static, so it can be set before this fragment exists; applyPendingSearch uses it once and
     * then clears it.
     */
    public static String pendingSearch;
    private ClusterManager<Share> clusterManager;
    private ClusterAlgorithm clusterAlgorithm = new ClusterAlgorithm<>();
    /**
     * Holds the map bounds as of the last refreshItems call; filterOutHistory uses it to keep only
     * history entries that are in view.
     */
    MapShotFilter markerFilter = new MapShotFilter();
    private SelectionListener selectionListener;
    /**
     * Bounds sent with the most recent area request; replaced on every buildSearchParams call.
     */
    MapBounds searchParams;
    /**
     * Created by scheduleSearch; onDestroy removes searchRunnable from it so the delayed search
     * dialog cannot open after destruction.
     */
    private Handler handler;
    private Runnable searchRunnable;

    /**
     * Removing first keeps a single temp marker; zIndex 1 draws it above markers left at the
     * default z-index, and the 0.5 anchor centres the circle on the point.
     */
    private void showTempMarker(double lat, double lng) {
        removeTempMarker();
        tempMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .zIndex(1f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.circlemarker))
                .anchor(0.5f, 0.5f));
    }

    /**
     * All three guards must pass: a ready map, an attached fragment and a visible screen;
     * otherwise nothing is requested and the next idle camera event tries again.
     */
    private void loadPlaces() {
        if (map == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        if (!isUserVisible()) {
            return;
        }
        clusterManager.cluster();
        placesCall = placesApi.getMapAreaShots(buildSearchParams());
        placesCall.enqueue(new ResponseCallback<List<Share>>(null) {
            @Override
            public void onSuccess(Response<List<Share>> response) {
                List<Share> items = response.body();
                Logger.debug("Map Shot count" + items.size());
                // Passing false adds the batch to history without wiping existing markers; the
                // result is then thinned by zoom level and by overlap with shares already on
                // screen.
                List<Share> shots = MapShotFilter.getFilteredShots(refreshItems(items, false), map.getCameraPosition().zoom);
                List<Share> shots2 = filterOutHistory(shots);

                //add the post from which navigated at the top of list if not already there
                if (initialPlace != null && AppActions.indexOfPost(shots2, initialPlace.getShareId()) == -1) {
                    shots2.add(0, initialPlace);
                }
                // Items are added to what the cluster manager already holds; they are cleared only
                // when refreshItems runs with clear set, which happens on a zoom change.
                clusterManager.addItems(shots2);
                clusterManager.cluster();
            }
        });
    }

    /**
     * The first GeoPoint pairs the north latitude with the west longitude (top-left corner) and
     * the second pairs the south latitude with the east longitude (bottom-right corner). These
     * corners become the request's map bounds.
     */
    private SearchRequest buildSearchParams() {
        VisibleRegion visibleRegion =
                map.getProjection().getVisibleRegion();
        GeoBox geoBox = new GeoBox(
                new app.model2.GeoPoint(visibleRegion.latLngBounds.northeast.latitude, visibleRegion.latLngBounds.southwest.longitude),
                new app.model2.GeoPoint(visibleRegion.latLngBounds.southwest.latitude, visibleRegion.latLngBounds.northeast.longitude)
        );

        SearchRequest searchRequest = new SearchRequest();
        // Integer division by the same constant that sizes marker bitmaps in PlaceClusterRenderer.
        // Row and column therefore count how many marker-sized cells fit on the screen, rounded
        // down.
        int row = ScreenUtils.getRealHeight() / PrefsStore.CODE_125;
        int col = ScreenUtils.getRealWidth() / PrefsStore.CODE_125;
        searchParams = new MapBounds();
        searchParams.setBottomRight(new app.model.geo.GeoPoint(geoBox.getBottomRight().getLat(), geoBox.getBottomRight().getLon()));
        searchParams.setTopLeft(new app.model.geo.LatLng2(geoBox.getTopLeft().getLat(), geoBox.getTopLeft().getLon()));
        searchRequest.setMapBound(searchParams);
        // Asks for the first page with no keyword filter; the request is bounded only by the map
        // box and the grid size.
        searchRequest.setPage(0);
        searchRequest.setColumn(col);
        searchRequest.setKeyword("");
        searchRequest.setRow(row);
        searchRequest.setRecordCount(0);
        // Sends the stored device location when one exists and an empty OptionalGeoPoint
        // otherwise, so the field is never null.
        if (PrefsStore.hasLocation(WAApplication.getAppInstance())) {
            searchRequest.setLocation(new OptionalGeoPoint(PrefsStore.getLocation(WAApplication.getAppInstance()).getLatitude(),
                    PrefsStore.getLocation(WAApplication.getAppInstance()).getLongitude()));
        } else {
            searchRequest.setLocation(new OptionalGeoPoint());
        }

        return searchRequest;

    }

    /**
     * Does nothing before the map is ready. Callers that pass true check location permission
     * first, because the map's location layer requires it.
     */
    private void setMyLocationEnabled(boolean enabled) {
        if (map != null) {
            map.setMyLocationEnabled(enabled);
        }

    }

    /**
     * Returns the cluster member with the highest like score, counting a null score as 0; for
     * example, scores null, 3 and 5 compare as 0, 3 and 5 and the share scoring 5 is chosen. The
     * comparator compares explicitly rather than subtracting, so large scores cannot overflow the
     * result.
     */
    private Share pickTopCluster(Cluster<Share> cluster) {
        Comparator<Share> poiComparator = (o1, o2) -> {
            long k1 = o1.getLikeScore() == null ? 0 : (long) o1.getLikeScore();
            long k2 = o2.getLikeScore() == null ? 0 : (long) o2.getLikeScore();
            if (k1 < k2) {
                return -1;
            } else if (k1 == k2) {
                return 0;
            } else {
                return 1;
            }
        };
        return Collections.max(cluster.getItems(), poiComparator);
    }

    /**
     * With permission, the fused last location is used and the zoom is 15. Without it,
     * LocationFetcher supplies a place and the zoom is 7. In both cases a usable initialPlace
     * (coordinates not both zero) wins at zoom 15. If the fetcher fails, places load for wherever
     * the camera already is.
     */
    private void moveToInitialLocation() {
        if (PermissionUtils.hasLocationPermission()) {
            moveToCurrentLocation();
        } else {
            LocationFetcher.fetchLocation(new LocationFetcher.LocationCallback2() {
                @Override
                public void onLocation(app.geo.LatLng2 place) {
                    if (map == null) {
                        return;
                    }
                    if (initialPlace != null && initialPlace.getLocation() != null
                            && (initialPlace.getLocation().getLat() != 0 || initialPlace.getLocation().getLon() != 0)) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(initialPlace.getLocation().getLat(), initialPlace.getLocation().getLon()), 15f));
                    } else {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatitude(), place.getLongitude()), 7f));
                    }
                }

                @Override
                public void onError() {
                    loadPlaces();
                }
            });
        }
        // Runs straight away, without waiting for either location callback, so a pending search
        // can move the camera before or after the initial move lands.
        applyPendingSearch();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DiscoverMapFragment.
     */
    public static DiscoverMapFragment newInstance(boolean isLimitedMode, boolean isSearchOpen, String share) {
        DiscoverMapFragment fragment = new DiscoverMapFragment();
        Bundle args = new Bundle();
        args.putBoolean("isLimitedMode", isLimitedMode);
        args.putBoolean("isSearchOpen", isSearchOpen);
        // Uses the same key that onCreate reads back and parses with Gson; a null or empty string
        // leaves initialPlace unset.
        args.putString(PrefsStore.SHARE_KEY, share);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs presenter, which onCreateView creates. Clearing the static value afterwards means each
     * pending search is applied only once.
     */
    private void applyPendingSearch() {
        if (pendingSearch != null) {
            presenter.fetchPlaceDetails(pendingSearch);
            pendingSearch = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.Map);
        placesApi = RetrofitClient.getRetrofit().create(ShotApiService.class);
        // Without arguments, the field defaults stay: limited mode on, search closed and no
        // initial place.
        if (getArguments() != null) {
            isLimitedMode = getArguments().getBoolean("isLimitedMode");
            isSearchOpen = getArguments().getBoolean("isSearchOpen");
            String share = getArguments().getString(PrefsStore.SHARE_KEY);
            if (share != null && !share.isEmpty()) {
                // A TypeToken gives Gson the Share type, and the app's own Gson instance parses
                // the JSON that newInstance stored.
                Type type = new TypeToken<Share>() {
                }.getType();
                initialPlace = AppUtils.createGson().fromJson(share, type);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map_discover);

        // The map arrives later through onMapReady; until then map is null and map-dependent code
        // returns early.
        mapFragment.getMapAsync(this);
        myLocationButton = view.findViewById(R.id.iv_my_location);
        myLocationButton.setOnClickListener(this);
        searchButton = view.findViewById(R.id.iv_search_places);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both events are posted as sticky so that subscribers registering after this
                // activity finishes still receive them. The host activity is then closed to reveal
                // the search tab.
                EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.SEARCH));

                EventBus.getDefault().postSticky(new SearchPagerFragment.OpenMenuEvent(SearchPagerFragment.SearchType.PLACES, ""));
                getBaseActivity().finish();
            }
        });
        poiQuickView = view.findViewById(R.id.relativeLayoutPoiquickViewAll);
        // Closing the POI quick view also drops the temp marker that marked that place.
        poiQuickView.setPoiQuickViewInterface(new PoiQuickViewLayout.PoiQuickViewCloseListener() {
            @Override
            public void onClose() {
                removeTempMarker();
            }
        });
        shareQuickView = view.findViewById(R.id.relativeLayoutMapquickViewAll);
        // Created here, so applyPendingSearch and the delayed search both depend on the view
        // having been created.
        presenter = new PlaceSearchDialog();
        presenter.setListener(new PlaceSearchDialog.PlaceSelectionListener() {
                    @Override
                    public void onPlaceDetailsSelected(Poi poiData) {
                        poiQuickView.show(poiData);
                        // A zoom level of 0 or less becomes 12 before the camera moves; for
                        // example, a POI with zoom 0 is animated to at zoom 12.
                        if (poiData.getZoomLevel() <= 0) {
                            //default zoom when none is set
                            poiData.setZoomLevel(12);
                        }
                        onLocationSelected(
                                poiData.getPoiCoordinate().getLat(),
                                poiData.getPoiCoordinate().getLon(), (float) poiData.getZoomLevel());
                    }

                    @Override
                    public void onLocationSelected(double lat, double lng, float zoomLevel) {
                        if (map == null) {
                            return;
                        }
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoomLevel));
                        showTempMarker(lat, lng);
                    }
                }
        );
        if (isLimitedMode) {
            myLocationButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // PoiHistory is static, so clearing its id map here means a later map instance starts with
        // no history to filter against.
        PoiHistory.entriesById.clear();
        if (handler != null) {
            handler.removeCallbacks(searchRunnable);
        }
        this.searchRunnable = null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Closing the POI view also removes the temp marker through the close listener set in
        // onCreateView.
        this.poiQuickView.close();
        this.shareQuickView.hide();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A missing style resource is only logged, and the map keeps its default look.
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            getActivity(), R.raw.discovery_map_style));
        } catch (Resources.NotFoundException e) {
            Logger.error(e);
        }

        // Only the first map delivered is wired up; later calls just reapply the style.
        if (map != null) {
            return;
        }

        this.map = googleMap;
        this.map.setOnMapClickListener(this);
        this.map.setOnPoiClickListener(this);

        if (isLimitedMode) {
            // Equal minimum and maximum zoom plus disabled zoom gestures pin the map at zoom 7;
            // the full mode only caps zoom at 16.
            this.map.setMaxZoomPreference(7);
            this.map.setMinZoomPreference(7);
            this.map.getUiSettings().setZoomGesturesEnabled(false);
        } else {
            this.map.getUiSettings().setZoomGesturesEnabled(true);
            this.map.setMaxZoomPreference(16);
        }

        this.map.getUiSettings().setMyLocationButtonEnabled(false);//use custom button instead
        this.map.getUiSettings().setMapToolbarEnabled(false);

        clusterManager = new ClusterManager<>(getContext(), map);
        clusterManager.setRenderer(new PlaceClusterRenderer());
        clusterManager.setAlgorithm(clusterAlgorithm);
        map.setOnCameraIdleListener(clusterManager);
        // Marker and info-window taps go through the cluster manager, which routes them to
        // onClusterClick or onClusterItemClick.
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        // This listener takes the cluster manager's place as the map's idle listener, so
        // re-clustering comes from the cluster() calls in loadPlaces. The clear flag is true only
        // when zoom changed: lastZoom starts at -1, so the first idle clears; panning at zoom 12
        // keeps markers, while going from 12 to 13 wipes them.
        this.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                refreshItems(new ArrayList<>(), lastZoom != map.getCameraPosition().zoom);
                loadPlaces();
                lastZoom = map.getCameraPosition().zoom;
            }
        });
        this.map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Cancelling here drops the request for the old view; the idle handler issues a
                // new one for the new view.
                if (placesCall != null) {
                    placesCall.cancel();
                    placesCall = null;
                }
            }
        });
        // An invisible fragment skips the initial move; trackOpened performs it once the screen is
        // opened.
        if (isUserVisible()) {
            moveToInitialLocation();
        }
        if (isSearchOpen) {
            // Opens the place search dialog after a delay, once the map has had time to settle on
            // its first view.
            if (map != null && presenter != null) {
                scheduleSearch();
            }
        }
    }

    @Override
    public void onPoiClick(PointOfInterest pointOfInterest) {
        final String placeId = pointOfInterest.placeId;
    }

    @Override
    public void trackOpened(boolean isOpened) {
        // The blue location layer is turned on only when permission is granted and GPS is on. Both
        // branches apply any pending search, because moveToInitialLocation applies it too.
        super.trackOpened(isOpened);
        if (PermissionUtils.hasLocationPermission() && LocationHelper.isGpsEnabled()) {
            setMyLocationEnabled(true);
        }
        if (isOpened) {
            this.moveToInitialLocation();
        } else {
            applyPendingSearch();
        }
    }

    @Override
    public void trackClosed(boolean pause) {
        super.trackClosed(pause);
        // Switched off whenever the screen is closed; trackOpened re-enables it when conditions
        // allow.
        setMyLocationEnabled(false);
    }

    private void clearMap() {
        // Removes everything drawn on the map, the temp marker and rendered share markers
        // included.
        if (this.map != null) this.map.clear();
    }

    /**
     * Safe to call repeatedly; the null check makes a second call do nothing.
     */
    private void removeTempMarker() {
        if (tempMarker != null) {
            tempMarker.remove();
            tempMarker = null;
        }
    }

    /**
     * The last known location can be null when the device has no fix, and then the camera stays
     * put. The listener is tied to the activity, so it is dropped when that activity stops. A
     * usable initialPlace takes precedence, but only when a location was returned.
     */
    private void moveToCurrentLocation() {
        if (PermissionUtils.hasLocationPermission()) {
            setMyLocationEnabled(true);
            FusedLocationProviderClient fusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(getActivity());
            fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null && map != null) {
                        if (initialPlace != null && initialPlace.getLocation() != null
                                && (initialPlace.getLocation().getLat() != 0 || initialPlace.getLocation().getLon() != 0)) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(initialPlace.getLocation().getLat(), initialPlace.getLocation().getLon()), 15f));
                        } else {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15f));
                        }
                    }
                }
            });
        }

    }

    private void scheduleSearch() {
        // A new handler and runnable are created on each call, and onDestroy cancels the one
        // stored last.
        handler = new Handler();
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                if (map == null || presenter == null || poiQuickView == null) {
                    return;
                }
                VisibleRegion visibleRegion =
                        map.getProjection().getVisibleRegion();
                // Builds the same corner pairing as buildSearchParams: north-west as top-left and
                // south-east as bottom-right, so the dialog searches the area in view.
                GeoBox geoBox = new GeoBox(
                        new app.model2.GeoPoint(visibleRegion.latLngBounds.northeast.latitude, visibleRegion.latLngBounds.southwest.longitude),
                        new app.model2.GeoPoint(visibleRegion.latLngBounds.southwest.latitude, visibleRegion.latLngBounds.northeast.longitude)
                );
                FragmentManager manager = getFragmentManager();
                // A detached fragment has no manager, so the dialog is skipped; the quick view
                // still closes and the flag still resets.
                if (manager != null) {
                    presenter.showPlaceSearch(manager, "searchPlaces", geoBox);
                }
                poiQuickView.close();
                isSearchOpen = false;
            }
        };
        handler.postDelayed(searchRunnable, 2000);
    }

    /**
     * First collects history shares whose location lies inside markerFilter's current bounds. Each
     * new shot is then kept only if it overlaps none of them on screen, as judged with the map
     * projection. For example, with history share A in view, new B overlapping A and new C
     * elsewhere, only C is returned. Input order is preserved.
     */
    public List<Share> filterOutHistory(List<Share> shots) {
        List<Share> filteredPois;
        List<Share> visiblePois = new ArrayList<>();
        for (Map.Entry<Long, Share> stringMarkerEntry : PoiHistory.entriesById.entrySet()) {
            Share share = stringMarkerEntry.getValue();
            if (markerFilter.isInBounds(share.getLocation())) {
                visiblePois.add(share);
            }
        }
        filteredPois = new ArrayList<>();
        for (int i = 0; i < shots.size(); i++) {
            Share newPoi = shots.get(i);
            boolean found = false;
            for (int j = 0; j < visiblePois.size(); j++) {
                Share existingPoi = visiblePois.get(j);
                found = MapShotFilter.overlaps(newPoi.getLocation(), existingPoi.getLocation(), map.getProjection());
                if (found) {
                    break;
                }
            }
            if (!found) {
                filteredPois.add(newPoi);
            }
        }
        return filteredPois;
    }

    public List<Share> refreshItems(List<Share> items, boolean clear) {
        // The batch enters history before the bounds are refreshed and the filter's results are
        // compared against history under the lock on PoiHistory.entries.
        PoiHistory.addAll(items);
        markerFilter.updateBounds(map);
        synchronized (PoiHistory.entries) {
            List<Share> filteredPois = filterOutHistory(markerFilter.getResults());
            // The filtered list is computed before clearing, so it still reflects the old history;
            // onCameraIdle, which passes true, ignores the return value.
            if (clear) {
                PoiHistory.entriesById.clear();
                clusterManager.clearItems();
                for (Marker marker : markersById.values()) {
                    // Markers in the cluster manager's own collection are left to clearItems; only
                    // markers added directly by the renderer's fallback path are removed here.
                    if (!clusterManager.getMarkerCollection().getMarkers().contains(marker)) {
                        marker.remove();
                    }
                }
                markersById.clear();
            }

            return filteredPois;
        }
    }

    /**
     * Maps a share id to the marker showing it. Filled only once an image has loaded, and emptied
     * on every zoom change.
     */
    HashMap<Long, Marker> markersById = new HashMap<>();
    /**
     * The -1 start can never equal a real zoom, so the first idle event always counts as a zoom
     * change.
     */
    private float lastZoom = -1;

    @Override
    public boolean onClusterItemClick(Share item) {
        showShareView(item);
        return true;
    }

    /**
     * Markers are created hidden and become visible only once the share's first image has been
     * circle-cropped with a 6-pixel white border and loaded as a square bitmap.
     */
    private class PlaceClusterRenderer extends DefaultClusterRenderer<Share> {
        public PlaceClusterRenderer() {
            super(WAApplication.getAppInstance(), map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Share item, MarkerOptions markerOptions) {
            String pictureId = ImageHelper.getFirstId(item);
            markerOptions.visible(false);
            final Share pinPoiItem = item;
            RequestBuilder<Bitmap> requestBuilderFull = Glide.with(WAApplication.getAppInstance()).asBitmap();
            requestBuilderFull.load(pictureId);
            CircleCropBorder circle = new CircleCropBorder(6, Color.WHITE);
            requestBuilderFull.apply(new RequestOptions().transform(circle))
                    .into(new SimpleTarget<Bitmap>(PrefsStore.CODE_125, PrefsStore.CODE_125) {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // getMarker can return null when the cluster manager has not yet
                            // created, or has already removed, this item's marker. The fallback
                            // then adds a standalone marker that the cluster manager does not own;
                            // refreshItems removes those markers itself on clear.
                            Marker marker = getMarker(pinPoiItem);
                            if (marker != null) {
                                marker.setVisible(true);
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                marker.setAnchor(0.5f, 0.5f);
                                marker.setTag(pinPoiItem);
                                marker.setPosition(pinPoiItem.getPosition());
                                // Only shares whose image has loaded enter entriesById, which is
                                // the set filterOutHistory treats as already shown.
                                PoiHistory.entriesById.put(pinPoiItem.getShareId(), pinPoiItem);
                                markersById.put(pinPoiItem.getShareId(), marker);
                            } else {
                                Logger.debug("xxxmarkernotfound");
                                if (pinPoiItem != null && pinPoiItem.getPosition() != null) {
                                    MarkerOptions options = new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                    options.position(pinPoiItem.getPosition());
                                    Marker updatedMarker = map.addMarker(options);
                                    updatedMarker.setVisible(true);
                                    updatedMarker.setAnchor(0.5f, 0.5f);
                                    updatedMarker.setTag(pinPoiItem);
                                    updatedMarker.setPosition(pinPoiItem.getPosition());
                                    PoiHistory.entriesById.put(pinPoiItem.getShareId(), pinPoiItem);
                                    markersById.put(pinPoiItem.getShareId(), updatedMarker);
                                }
                            }

                        }
                    });
        }
    }

    private void showShareView(Share item) {
        // Limited mode shows just the tapped share. Otherwise, every item marker and cluster
        // marker is passed along with it. The registered selection listener is notified after the
        // view opens.
        if (isLimitedMode) {
            AppActions.showShareQuickView(item, shareQuickView, "76092");
        } else {
            ArrayList<Marker> markers = new ArrayList<>();
            markers.addAll(clusterManager.getMarkerCollection().getMarkers());
            markers.addAll(clusterManager.getClusterMarkerCollection().getMarkers());
            AppActions.showMapShareView(markers, item, shareQuickView, "76092");
        }
        shareQuickView.show();

        if (selectionListener != null) {
            selectionListener.onPlaceShown();
        }
    }

    public interface SelectionListener {
        void onPlaceShown();
    }

    @Override
    public boolean onClusterClick(Cluster<Share> cluster) {
        // A cluster tap shows its highest-liked share instead of zooming in, and returning true
        // stops the default cluster handling.
        Share topShare = pickTopCluster(cluster);
        showShareView(topShare);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code wipes what is drawn; the cluster
        // manager's items are left untouched.
        if (requestCode == PrefsStore.CODE_698) {
            if (resultCode == Activity.RESULT_OK) {
                clearMap();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_my_location) {
            // When GPS is off, the settings prompt appears; when permission is missing, the
            // permission request appears; both can happen on one tap. The camera moves only on a
            // later tap once both conditions hold.
            if (!LocationHelper.isGpsEnabled() || !PermissionUtils.hasLocationPermission()) {
                if (!LocationHelper.isGpsEnabled()) LocationHelper.requestLocationSettings(getBaseActivity());
                if (!PermissionUtils.hasLocationPermission())
                    PermissionUtils.requestLocationPermission(getActivity());
            } else {
                moveToCurrentLocation();
            }
        }
    }
}
