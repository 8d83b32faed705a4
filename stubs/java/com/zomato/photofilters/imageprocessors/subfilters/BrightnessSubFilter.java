// Stand-in for the photo filters' BrightnessSubFilter: adds the value (0 = unchanged) to each colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.ImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) { this.brightness = brightness; }

    @Override public void process(int[] argb) { ImageProcessor.doBrightness(argb, brightness); }
}
