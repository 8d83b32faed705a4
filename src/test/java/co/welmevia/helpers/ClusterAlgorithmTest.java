/*
 * ClusterAlgorithm must never merge shots. At zooms 3, 12 and 21 every cluster holds exactly one
 * share, placed at that share's own position, even for two shots 0.00001 degrees apart in both
 * coordinates. clearItems leaves no clusters.
 */
package co.welmevia.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model2.GeoPoint;
import app.model2.Share;

import com.google.maps.android.clustering.Cluster;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ClusterAlgorithmTest {
    private static Share shot(long id, double lat, double lon) {
        Share s = new Share();
        s.setShareId(id);
        s.setLocation(new GeoPoint(lat, lon));
        return s;
    }

    @Test
    public void nearbyShotsKeepOneMarkerEachAtEveryZoom() {
        ClusterAlgorithm<Share> algorithm = new ClusterAlgorithm<>();
        Share tower = shot(1, 48.85840, 2.29450), nextDoor = shot(2, 48.85841, 2.29451), louvre = shot(3, 48.8606, 2.3376);
        // tower is added twice. The set comparison only checks that no shot is missing or foreign,
        // so a repeated item is allowed.
        algorithm.addItems(Arrays.asList(tower, nextDoor, louvre, tower));
        for (float zoom : new float[]{3, 12, 21}) {
            Set<Share> shown = new HashSet<>();
            for (Cluster<Share> c : algorithm.getClusters(zoom)) {
                assertEquals(1, c.getSize());
                shown.addAll(c.getItems());
                assertEquals(c.getItems().iterator().next().getPosition(), c.getPosition());
            }
            assertEquals(new HashSet<>(Arrays.asList(tower, nextDoor, louvre)), shown);
        }
        algorithm.clearItems();
        assertTrue(algorithm.getClusters(12).isEmpty());
    }
}
