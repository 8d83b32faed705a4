// Stand-in for the Maps SDK v3 GoogleMap: holds camera, markers and listeners; camera changes report move-start and idle.
package com.google.android.libraries.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.PointOfInterest;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnPoiClickListener { void onPoiClick(PointOfInterest poi); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1, REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }

    View view;
    final List<Marker> markers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private float minZoom = 2, maxZoom = 21;
    private boolean idlePending, myLocationEnabled;
    MapStyleOptions style;
    OnMapClickListener mapClickListener;
    OnPoiClickListener poiClickListener;
    OnCameraIdleListener cameraIdleListener;
    OnCameraMoveStartedListener cameraMoveStartedListener;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap() {}

    public final CameraPosition getCameraPosition() { return camera; }
    public final UiSettings getUiSettings() { return uiSettings; }
    /**
     * Stores the options without parsing the JSON and returns true for any non-null style, and the
     * stub's drawing never applies it; the real SDK returns false when the style fails to parse.
     */
    public final boolean setMapStyle(MapStyleOptions style) { this.style = style; return style != null; }
    /**
     * Only records the flag: the real SDK throws SecurityException without location permission and
     * shows a location dot, neither of which happens here.
     */
    public final void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public final void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public final void setOnPoiClickListener(OnPoiClickListener l) { poiClickListener = l; }
    public final void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }
    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { cameraMoveStartedListener = l; }
    public final void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClickListener = l; }

    public final void setMinZoomPreference(float zoom) { minZoom = zoom; setCamera(camera.target, camera.zoom); }
    public final void setMaxZoomPreference(float zoom) { maxZoom = zoom; setCamera(camera.target, camera.zoom); }

    public final Projection getProjection() {
        return new Projection(camera.target, camera.zoom, width(), height(), density());
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, this::invalidate);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public final void clear() {
        markers.clear();
        invalidate();
    }

    public final void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            setCamera(update.target, update.zoom);
        } else {
            int w = update.width - 2 * update.padding, h = update.height - 2 * update.padding;
            double west = Projection.x(update.bounds.southwest.longitude), east = Projection.x(update.bounds.northeast.longitude);
            if (east < west) east += 1;
            double north = Projection.y(update.bounds.northeast.latitude), south = Projection.y(update.bounds.southwest.latitude);
            double base = Projection.worldSize(0, density());
            double zoom = Math.min(log2(Math.max(1, w) / (base * Math.max(1e-12, east - west))),
                    log2(Math.max(1, h) / (base * Math.max(1e-12, south - north))));
            double cx = (west + east) / 2;
            setCamera(new LatLng(Projection.lat((north + south) / 2), (cx - 0.5) * 360), (float) zoom);
        }
        if (cameraMoveStartedListener != null)
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        if (!idlePending) {
            idlePending = true;
            main.post(() -> {
                idlePending = false;
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            });
        }
    }

    /**
     * Jumps at once through moveCamera, unlike the real SDK, which animates the camera over time.
     */
    public final void animateCamera(CameraUpdate update) { moveCamera(update); }

    private static double log2(double v) { return Math.log(v) / Math.log(2); }

    private void setCamera(LatLng target, float zoom) {
        camera = new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)));
        invalidate();
    }

    void invalidate() { if (view != null) view.postInvalidate(); }
    private float density() { return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics().density; }
    private int width() { return view != null && view.getWidth() > 0 ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels; }
    private int height() { return view != null && view.getHeight() > 0 ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels; }

    /** A tap on the map view: the top marker within 24dp gets the marker click, else the map click. */
    boolean tap(float x, float y) {
        Projection projection = getProjection();
        float slop = 24 * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            Point p = projection.toScreenLocation(m.getPosition());
            if (m.isVisible() && Math.abs(p.x - x) <= slop && Math.abs(p.y - y) <= slop) {
                // The return value is ignored, so returning false does not bring the real SDK's
                // default of moving the camera to the marker and opening its info window.
                if (markerClickListener != null) markerClickListener.onMarkerClick(m);
                return true;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        return true;
    }
}
