// Stand-in for the Maps SDK v3 UiSettings: holds the flags the app sets.
package com.google.android.libraries.maps;

public final class UiSettings {
    boolean zoomGestures = true, scrollGestures = true, myLocationButton = true, mapToolbar = true, zoomControls;

    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
}
