// Stand-in for the photo filters' SaturationSubfilter: scales each channel's distance from the pixel's luma (1 = unchanged, 0 = grey).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.ImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float saturation;

    public SaturationSubfilter(float saturation) { this.saturation = saturation; }

    @Override public void process(int[] argb) { ImageProcessor.doSaturation(argb, saturation); }
}
