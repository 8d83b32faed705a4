package co.welmevia.helpers;

import com.google.android.libraries.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the maps-utils clustering Algorithm without grouping anything. Each added item is
 * wrapped in a ClusterEntry that is itself a one-item cluster, and getClusters hands those entries
 * back. Entries are kept both in an ordered list and in a point quad tree, and every read or write
 * of the two takes the quad tree's lock so that they change together. Positions are projected with
 * a Mercator projection of width 1, which is why the tree's bounds run from 0 to 1.
 */
public class ClusterAlgorithm<T extends ClusterItem> implements Algorithm<T> {

    /**
     * Shared by all instances; it maps each LatLng into the unit square that the quad tree covers.
     */
    private static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

    /**
     * All items added to this algorithm, each wrapped in its own single-item cluster.
     */
    private final Collection<ClusterEntry<T>> clusterEntries = new ArrayList<>();
    /**
     * Bounds of 0 to 1 on both axes match the output range of PROJECTION.
     */
    private final PointQuadTree<ClusterEntry<T>> quadTree =
            new PointQuadTree<>(0, 1, 0, 1);

    @Override
    public boolean addItems(Collection<T> items) {
        for (T item : items) {
            addItem(item);
        }
        // Always reports a change, because addItem never rejects an item.
        return true;
    }

    public boolean addItem(T item) {
        // The projection runs in the entry's constructor, outside the lock.
        ClusterEntry<T> clusterEntry = new ClusterEntry<T>(item);
        synchronized (quadTree) {
            clusterEntries.add(clusterEntry);
            quadTree.add(clusterEntry);
            return true;
        }
    }

    @Override
    public void clearItems() {
        synchronized (quadTree) {
            clusterEntries.clear();
            quadTree.clear();
        }
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        // ClusterEntry equality follows the wrapped item, so an item added twice yields a single
        // cluster here.
        final Set<ClusterEntry<T>> visitedCandidates = new HashSet<ClusterEntry<T>>();
        final Set<Cluster<T>> clusters = new HashSet<Cluster<T>>();

        Map<ClusterEntry<T>, Double> distanceToCluster = new HashMap<>();
        Map<T, Cluster<T>> itemToCluster = new HashMap<>();

        synchronized (quadTree) {
            // zoom is not read: every distinct entry becomes its own cluster at any zoom level.
            for (ClusterEntry<T> candidate : clusterEntries) {
                if (visitedCandidates.contains(candidate)) {
                    // Candidate is already part of another cluster.
                    continue;
                }

                clusters.add(candidate);
                visitedCandidates.add(candidate);
                distanceToCluster.put(candidate, 0d);
            }
        }
        return clusters;
    }

    @Override
    public Collection<T> getItems() {
        final List<T> items = new ArrayList<T>();
        synchronized (quadTree) {
            for (ClusterEntry<T> clusterEntry : clusterEntries) {
                items.add(clusterEntry.item);
            }
        }
        return items;
    }

    @Override
    public int getMaxDistanceBetweenClusteredItems() {
        // Zero matches the lack of merging, since no two items are ever placed in the same
        // cluster.
        return 0;
    }


    /**
     * Serves both as the quad tree item and as the cluster returned to the renderer, which is why
     * its size is fixed at one.
     */
    private static class ClusterEntry<T extends ClusterItem> implements PointQuadTree.Item, Cluster<T> {
        private final T item;
        private final LatLng position;
        private final Point point;
        private Set<T> items;

        @Override
        public Set<T> getItems() {
            return items;
        }

        @Override
        public boolean equals(Object other) {
            // Equality and hashCode both delegate to the wrapped item, and the HashSets in
            // getClusters rely on that.
            return !(other instanceof ClusterEntry) ? false : ((ClusterEntry) other).item.equals(this.item);
        }

        @Override
        public Point getPoint() {
            return point;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public int getSize() {
            return 1;
        }

        @Override
        public int hashCode() {
            return this.item.hashCode();
        }

        private ClusterEntry(T item) {
            this.item = item;
            position = item.getPosition();
            // Position and projected point are captured once, when the entry is created.
            point = PROJECTION.toPoint(position);
            items = Collections.singleton(item);
        }
    }
}
