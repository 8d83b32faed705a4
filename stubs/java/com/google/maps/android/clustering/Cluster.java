// Stand-in for android-maps-utils (Maps SDK v3 flavour) Cluster.
package com.google.maps.android.clustering;

import com.google.android.libraries.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();
    Collection<T> getItems();
    int getSize();
}
