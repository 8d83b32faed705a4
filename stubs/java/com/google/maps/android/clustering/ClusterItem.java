// Stand-in for android-maps-utils (Maps SDK v3 flavour) ClusterItem.
package com.google.maps.android.clustering;

import com.google.android.libraries.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
    String getTitle();
    String getSnippet();
}
