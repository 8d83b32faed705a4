// Stand-in for the Maps SDK v3 VisibleRegion (bounds only).
package com.google.android.libraries.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) { this.latLngBounds = latLngBounds; }
}
