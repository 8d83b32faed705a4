// Stand-in for the Maps SDK v3 OnMapReadyCallback.
package com.google.android.libraries.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
