// Stand-in for the Maps SDK v3 MarkerOptions.
package com.google.android.libraries.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f, zIndex;
    boolean visible = true;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    public MarkerOptions icon(BitmapDescriptor descriptor) { icon = descriptor; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions zIndex(float z) { zIndex = z; return this; }
    public MarkerOptions visible(boolean v) { visible = v; return this; }
}
