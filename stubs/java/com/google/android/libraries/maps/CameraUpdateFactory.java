// Stand-in for the Maps SDK v3 CameraUpdateFactory.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0, 0, 0);
    }

    /**
     * The Maps SDK's other factories, such as newLatLng and zoomBy, have no counterpart in this
     * stub.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(null, 0, bounds, width, height, padding);
    }
}
