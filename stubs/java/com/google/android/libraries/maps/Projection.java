// Stand-in for the Maps SDK v3 Projection: Web Mercator over a snapshot of the camera and view size.
package com.google.android.libraries.maps;

import android.graphics.Point;

import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.VisibleRegion;

public final class Projection {
    private final double scale, cx, cy;
    private final int width, height;

    /**
     * The projection has only the target, zoom, view size and density, so camera bearing and tilt
     * play no part here, unlike the Maps SDK's projection, which follows the rendered camera's
     * rotation and tilt.
     */
    Projection(LatLng target, float zoom, int width, int height, float density) {
        this.width = width;
        this.height = height;
        scale = worldSize(zoom, density);
        cx = x(target.longitude) * scale;
        cy = y(target.latitude) * scale;
    }

    static double worldSize(float zoom, float density) { return 256 * density * Math.pow(2, zoom); }
    static double x(double lng) { return lng / 360 + 0.5; }
    static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
    static double lat(double y) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))); }

    public Point toScreenLocation(LatLng latLng) {
        double dx = x(latLng.longitude) * scale - cx;
        if (dx > scale / 2) dx -= scale;
        if (dx < -scale / 2) dx += scale;
        return new Point((int) Math.round(dx + width / 2.0), (int) Math.round(y(latLng.latitude) * scale - cy + height / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        double yy = Math.max(0, Math.min(scale, cy + p.y - height / 2.0)) / scale;
        return new LatLng(lat(yy), ((cx + p.x - width / 2.0) / scale - 0.5) * 360);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng sw = fromScreenLocation(new Point(0, height));
        LatLng ne = fromScreenLocation(new Point(width, 0));
        if (width >= scale) {
            sw = new LatLng(sw.latitude, -180);
            ne = new LatLng(ne.latitude, 179.999999);
        }
        return new VisibleRegion(new LatLngBounds(sw, ne));
    }
}
