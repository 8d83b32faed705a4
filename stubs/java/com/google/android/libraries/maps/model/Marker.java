// Stand-in for the Maps SDK v3 Marker: state from MarkerOptions; draws itself for the stand-in map view.
package com.google.android.libraries.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.libraries.maps.Projection;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final Runnable changed;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU, anchorV, zIndex;
    private boolean visible;
    private Object tag;

    /** Made by GoogleMap.addMarker: owner is the map's marker list, changed redraws the map. */
    public Marker(MarkerOptions o, List<Marker> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        position = o.position;
        icon = o.icon;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        zIndex = o.zIndex;
        visible = o.visible;
    }

    public LatLng getPosition() { return position; }
    public float getZIndex() { return zIndex; }
    public boolean isVisible() { return visible; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void setPosition(LatLng latLng) { position = latLng; changed.run(); }
    public void setIcon(BitmapDescriptor descriptor) { icon = descriptor; changed.run(); }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; changed.run(); }
    public void setVisible(boolean v) { visible = v; changed.run(); }

    public void remove() {
        owner.remove(this);
        changed.run();
    }

    /** Drawing hook of the stand-in map view. */
    public void draw(Canvas canvas, Projection projection, Context context, Paint paint) {
        if (!visible || position == null) return;
        Point p = projection.toScreenLocation(position);
        // With no icon the stub draws a plain red circle just above the point, where the real SDK
        // shows its default pin image.
        if (icon == null) {
            float r = 8 * context.getResources().getDisplayMetrics().density;
            paint.setColor(0xFFE53935);
            canvas.drawCircle(p.x, p.y - r, r, paint);
        } else {
            Bitmap b = icon.bitmap(context);
            canvas.drawBitmap(b, p.x - anchorU * b.getWidth(), p.y - anchorV * b.getHeight(), paint);
        }
    }
}
