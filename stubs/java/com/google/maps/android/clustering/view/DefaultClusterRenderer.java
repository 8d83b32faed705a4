// Stand-in for android-maps-utils (Maps SDK v3 flavour) DefaultClusterRenderer: one marker per item, one per cluster of 4 or more; item markers are kept across re-clustering.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;
    private final ClusterManager<T> manager;
    private Map<T, Marker> itemMarkers = new HashMap<>();
    private final Map<Marker, T> markerItems = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        manager = clusterManager;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {}

    public Marker getMarker(T clusterItem) { return itemMarkers.get(clusterItem); }
    public T getClusterItem(Marker marker) { return markerItems.get(marker); }
    public Cluster<T> getCluster(Marker marker) { return clusterMarkers.get(marker); }

    /** Called by ClusterManager.cluster(). */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        // Runs on the caller's thread and adds or removes markers at once, without the animations
        // the library uses.
        Map<T, Marker> old = itemMarkers;
        itemMarkers = new HashMap<>();
        for (Marker m : clusterMarkers.keySet()) manager.getClusterMarkerCollection().remove(m);
        clusterMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() < MIN_CLUSTER_SIZE) {
                for (T item : cluster.getItems()) {
                    Marker marker = old.remove(item);
                    if (marker == null) {
                        MarkerOptions options = new MarkerOptions().position(item.getPosition());
                        onBeforeClusterItemRendered(item, options);
                        marker = manager.getMarkerCollection().addMarker(options);
                    }
                    itemMarkers.put(item, marker);
                    markerItems.put(marker, item);
                }
            } else {
                // Cluster markers get only a position and the default marker icon, unlike the
                // library, which draws an icon showing the cluster size.
                clusterMarkers.put(manager.getClusterMarkerCollection().addMarker(new MarkerOptions().position(cluster.getPosition())), cluster);
            }
        }
        for (Marker m : old.values()) {
            markerItems.remove(m);
            manager.getMarkerCollection().remove(m);
        }
    }
}
