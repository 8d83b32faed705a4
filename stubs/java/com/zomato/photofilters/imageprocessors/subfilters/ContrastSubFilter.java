// Stand-in for the photo filters' ContrastSubFilter: scales each channel's distance from mid-grey (1 = unchanged).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.ImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) { this.contrast = contrast; }

    @Override public void process(int[] argb) { ImageProcessor.doContrast(argb, contrast); }
}
