// Stand-in for android-maps-utils (Maps SDK v3 flavour) ClusterManager: clusters with its algorithm at the camera zoom and hands the result to the renderer.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.Marker;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.Collection;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> { boolean onClusterClick(Cluster<T> cluster); }
    public interface OnClusterItemClickListener<T extends ClusterItem> { boolean onClusterItemClick(T item); }

    private final GoogleMap map;
    private final MarkerManager.Collection markers, clusterMarkers;
    /**
     * Null until setAlgorithm is called, so addItems, clearItems and cluster fail before that,
     * whereas the library sets a default algorithm in its constructor.
     */
    private Algorithm<T> algorithm;
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        MarkerManager markerManager = new MarkerManager(map);
        markers = markerManager.newCollection();
        clusterMarkers = markerManager.newCollection();
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager.Collection getMarkerCollection() { return markers; }
    public MarkerManager.Collection getClusterMarkerCollection() { return clusterMarkers; }

    public void setRenderer(DefaultClusterRenderer<T> renderer) { this.renderer = renderer; }
    public void setAlgorithm(Algorithm<T> algorithm) { this.algorithm = algorithm; }
    public void setOnClusterClickListener(OnClusterClickListener<T> l) { clusterClickListener = l; }
    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> l) { clusterItemClickListener = l; }

    public boolean addItems(Collection<T> items) { return algorithm.addItems(items); }
    public void clearItems() { algorithm.clearItems(); }

    /**
     * Clusters and renders synchronously on the calling thread, where the library clusters in a
     * background task.
     */
    public void cluster() { renderer.onClustersChanged(algorithm.getClusters(map.getCameraPosition().zoom)); }

    @Override public void onCameraIdle() { cluster(); }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }

    @Override public void onInfoWindowClick(Marker marker) {}
}
