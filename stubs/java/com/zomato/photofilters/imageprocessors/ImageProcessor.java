// Stand-in for the photo filters' native bridge: pixel work done by libNativeImageProcessor (stubs/native), which the app loads.
package com.zomato.photofilters.imageprocessors;

public final class ImageProcessor {
    private ImageProcessor() {}

    public static native void doBrightness(int[] argb, int value);
    public static native void doContrast(int[] argb, float value);
    public static native void doSaturation(int[] argb, float value);
}
