// Stand-in for android-maps-utils (Maps SDK v3 flavour) clustering Algorithm: the members ClusterAlgorithm implements.
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;
import java.util.Set;

public interface Algorithm<T extends ClusterItem> {
    boolean addItems(Collection<T> items);
    void clearItems();
    Set<? extends Cluster<T>> getClusters(float zoom);
    Collection<T> getItems();
    int getMaxDistanceBetweenClusteredItems();
}
