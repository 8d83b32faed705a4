// Stand-in for android-maps-utils SphericalMercatorProjection: LatLng to a point in a square world of the given width.
package com.google.maps.android.projection;

import com.google.android.libraries.maps.model.LatLng;
import com.google.maps.android.geometry.Point;

public class SphericalMercatorProjection {
    private final double worldWidth;

    public SphericalMercatorProjection(double worldWidth) { this.worldWidth = worldWidth; }

    public Point toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + 0.5;
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 * Math.log((1 + sin) / (1 - sin)) * -(1 / (2 * Math.PI)) + 0.5;
        return new Point(x * worldWidth, y * worldWidth);
    }
}
