/*
 * Picks which map shots to draw, in two separate ways. The static filterShots drops some shots
 * once the map zoom goes past a threshold. An instance first takes the current viewport from
 * updateBounds and then runs getResults. That run collects shots from PoiHistory.entries that fall
 * inside the viewport and hides later ones whose on-screen icons overlap an earlier kept one.
 * updateBounds must run before getResults, since it sets up the static projection and corners and
 * allocates the visible and result lists. The static fields are shared by every instance, so the
 * most recent updateBounds call wins.
 */
package co.welmevia.map;

import android.graphics.Point;
import android.graphics.Rect;

import app.model.GeoBox;
import app.model2.GeoPoint;
import app.model2.Share;
import app.util.PrefsStore;

import co.welmevia.firebase.RemoteConfigManager;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.Projection;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MapShotFilter {

    /**
     * Upper bound on result size, checked by isFull. loadVisibleShots returns false without
     * loading anything when result already holds this many shots.
     */
    public static int limit = 100;

    /**
     * Set by updateBounds and read by markOverlapping to turn each shot's latitude and longitude
     * into screen pixels.
     */
    static Projection projection;
    /**
     * Viewport corners from updateBounds. topLeft holds the north latitude and the west longitude,
     * and bottomRight holds the south latitude and the east longitude.
     */
    private static GeoPoint topLeft;
    private static GeoPoint bottomRight;

    /**
     * result collects the shots kept by markOverlapping. visible holds the in-bounds PoiHistory
     * entries in their list order; both lists are recreated on each updateBounds call.
     */
    List<Share> result;
    List<Share> visible;

    /**
     * Reads the threshold from remote config as a long, and filterShots compares the float zoom
     * against it.
     */
    public static List<Share> getFilteredShots(List<Share> shots, float zoom) {
        return filterShots(shots, zoom, RemoteConfigManager.getRemoteConfig().getLong(RemoteConfigManager.mapLifeshotMaxZoomThreshold));
    }

    /**
     * A shot with non-null tags containing none of "Lifeshot", "Selfie" or "VLog" is always kept.
     * Every other shot, including one with null tags, is kept only while zoom is at or below the
     * threshold. Example with threshold 15: at zoom 16 a shot tagged "Selfie" is dropped, while at
     * zoom 15 it is kept. A null shots list yields an empty list.
     */
    public static List<Share> filterShots(List<Share> shots, float zoom, long zoomThreshold) {
        List<Share> result = new ArrayList<>();
        if (shots != null)
            for (Share s : shots) {
                // Lifeshots, selfies, vlogs and untagged shots are only kept up to the zoom threshold
                if (s.getTags() != null && !s.getTags().contains("Lifeshot") && !s.getTags().contains("Selfie") && !s.getTags().contains("VLog")) {
                } else if (zoom > zoomThreshold) {
                    continue;
                }

                result.add(s);
            }
        return result;
    }

    /**
     * Centres a square of side 2*(iconSize/2) on each point's screen position and tests the two
     * squares for overlap. Integer division means an odd size loses one pixel. Rect.intersects
     * uses strict comparisons, so squares that only touch along an edge do not count as
     * overlapping.
     */
    public static boolean overlaps(GeoPoint geo1, GeoPoint geo2, Projection projection) {
        int iconSize = PrefsStore.CODE_125;
        Point p1 = projection.toScreenLocation(new LatLng(geo1.getLat(), geo1.getLon()));
        Rect m1 = new Rect(p1.x - iconSize/2, p1.y - iconSize/2, p1.x + iconSize/2, p1.y + iconSize/2);
        Point p2 = projection.toScreenLocation(new LatLng(geo2.getLat(), geo2.getLon()));
        Rect m2 = new Rect(p2.x - iconSize/2, p2.y - iconSize/2, p2.x + iconSize/2, p2.y + iconSize/2);

        return Rect.intersects(m1, m2);
    }

    /**
     * Hides every shot after position i in visible whose icon overlaps s0's icon, unless
     * isDuplicate(s0) is true, in which case nothing is hidden. s0 itself is added to result in
     * either case.
     */
    public void markOverlapping(Share s0, int i) {
        for (int j = i + 1; j < visible.size(); j++) {
            Share s1 = visible.get(j);
            if (overlaps(s0.getLocation(), s1.getLocation(), projection)) {
                if (!isDuplicate(s0))
                    visible.get(j).setHidden(true);
            }
        }
        result.add(s0);
    }

    /**
     * Scans every entry of PoiHistory.entriesById and compares share ids with equals, so the cost
     * grows with the history size; there is no early exit.
     */
    public static boolean isDuplicate(Share s0) {
        boolean result = false;
        for (Map.Entry<Long, Share> p : PoiHistory.entriesById.entrySet()) {
            if (p.getValue().getShareId().equals(s0.getShareId()))
                result = true;
        }
        return result;
    }

    /**
     * Walks visible in order, skipping entries already hidden by an earlier shot. Because of this
     * order, a shot earlier in PoiHistory.entries wins over any later shot that overlaps it. n is
     * taken once, which works because visible does not change size during the loop.
     */
    public void processVisible() {

        loadVisibleShots();

        int n = visible.size();
        for (int i = 0; i < n; i++) {
            if (visible.get(i).isHidden())
                continue;

            Share ci = visible.get(i);
            markOverlapping(ci, i);
        }
    }

    /**
     * processVisible runs before PoiHistory.trim, so the selection sees the full history before it
     * is trimmed.
     */
    public List<Share> getResults() {
        processVisible();
        PoiHistory.trim();
        return result;
    }

    /**
     * Tests the point against the corners from updateBounds, with points on the edges counted as
     * inside. Longitude must lie between west and east, and latitude between south and north.
     */
    public boolean isInBounds(GeoPoint l) {
        if (l.getLon() < topLeft.getLon())
            return false;
        if (l.getLon() > bottomRight.getLon())
            return false;
        if (l.getLat() > topLeft.getLat())
            return false;
        if (l.getLat() < bottomRight.getLat())
            return false;
        return true;
    }

    public boolean isFull() {
        return result.size() >= limit;
    }

    /**
     * Clears the hidden flag on each in-bounds entry, so a flag left over from an earlier pass
     * does not suppress the shot this time.
     */
    public boolean loadVisibleShots() {
        if (isFull()) return false;

        for (int i = 0; i < PoiHistory.entries.size(); i++) {
            Share s = PoiHistory.entries.get(i);
            if (isInBounds(s.getLocation())) {
                s.setHidden(false);
                visible.add(s);
            }
        }
        return true;
    }

    public void updateBounds(GoogleMap mMap) {
        // Stored in the static field so that overlaps, via markOverlapping, uses this viewport's
        // projection.
        projection = mMap.getProjection();

        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;

        // Top-left takes the northeast latitude with the southwest longitude, and bottom-right
        // takes the southwest latitude with the northeast longitude.
        GeoBox box =  new GeoBox(new GeoPoint(bounds.northeast.latitude, bounds.southwest.longitude),
                new GeoPoint(bounds.southwest.latitude, bounds.northeast.longitude));
        topLeft = box.getTopLeft();
        bottomRight = box.getBottomRight();

        // Fresh lists per viewport, so shots from a previous pass are not carried over.
        visible = new ArrayList<>();
        result = new ArrayList<>();

        double lonDiff = Math.abs(bottomRight.getLon() - topLeft.getLon());
        double latDiff = Math.abs(topLeft.getLat() - bottomRight.getLat());
    }
}
