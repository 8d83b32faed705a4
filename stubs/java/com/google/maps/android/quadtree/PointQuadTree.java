// Stand-in for android-maps-utils PointQuadTree: keeps the items whose point lies inside the tree's bounds (add/clear only).
package com.google.maps.android.quadtree;

import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class PointQuadTree<T extends PointQuadTree.Item> {
    public interface Item {
        Point getPoint();
    }

    private final double minX, maxX, minY, maxY;
    private final List<T> items = new ArrayList<>();

    public PointQuadTree(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public void add(T item) {
        Point p = item.getPoint();
        if (minX <= p.x && p.x <= maxX && minY <= p.y && p.y <= maxY) items.add(item);
    }

    public void clear() { items.clear(); }
}
