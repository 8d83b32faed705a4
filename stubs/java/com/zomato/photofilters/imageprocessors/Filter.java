// Stand-in for the photo filters' Filter: a named list of sub-filters applied in order to a bitmap's pixels.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();
    private String name;

    public Filter() {}

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void addSubFilter(SubFilter subFilter) { subFilters.add(subFilter); }

    /** Works in place on a mutable ARGB_8888 bitmap, else on an ARGB_8888 copy; returns the result. */
    public Bitmap processFilter(Bitmap bitmap) {
        if (bitmap == null || subFilters.isEmpty()) return bitmap;
        Bitmap out = bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (SubFilter f : subFilters) f.process(pixels);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
