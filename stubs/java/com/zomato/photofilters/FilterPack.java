// Stand-in for the photo filters' FilterPack: a fixed set of named filters built from the brightness, contrast and saturation steps.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FilterPack {
    private FilterPack() {}

    /**
     * Ignores the context and returns this stub's own eight filters; the library's pack is a
     * different set, some of which load assets through the context.
     */
    public static List<Filter> getFilterPack(Context context) {
        return new ArrayList<>(Arrays.asList(
                filter("Vivid", new SaturationSubfilter(1.4f)),
                filter("Bright", new BrightnessSubFilter(25)),
                filter("Punch", new ContrastSubFilter(1.3f), new SaturationSubfilter(1.2f)),
                filter("Soft", new ContrastSubFilter(0.85f), new BrightnessSubFilter(10)),
                filter("Muted", new SaturationSubfilter(0.6f)),
                filter("Fade", new ContrastSubFilter(0.8f), new BrightnessSubFilter(20), new SaturationSubfilter(0.8f)),
                filter("Mono", new SaturationSubfilter(0f)),
                filter("Noir", new SaturationSubfilter(0f), new ContrastSubFilter(1.4f))));
    }

    private static Filter filter(String name, SubFilter... steps) {
        Filter filter = new Filter();
        filter.setName(name);
        for (SubFilter step : steps) filter.addSubFilter(step);
        return filter;
    }
}
