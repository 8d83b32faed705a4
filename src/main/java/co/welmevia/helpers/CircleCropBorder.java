package co.welmevia.helpers;

import android.graphics.Bitmap;

import co.welmevia.mediaeditor.filters.BitmapUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation that crops the image and draws a circular border around it.
 */
public class CircleCropBorder extends BitmapTransformation {


    /**
     * Thickness and color passed to BitmapUtils.addBorder each time a bitmap is transformed.
     */
    private int borderWidth;
    private int borderColor;
    /**
     * Fixed bytes that updateDiskCacheKey feeds into Glide's disk cache key.
     */
    private static final byte[] cacheKeyBytes = ("co.welmevia.helpers.CircleCropBorder1")
            .getBytes(CHARSET);


    /**
     * @param borderWidth the size of the border
     * @param borderColor  the color of the border
     */
    public CircleCropBorder(int borderWidth, int borderColor) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Glide's circle crop scales the source to the requested output size first. The border is
        // then drawn over the cropped bitmap, and the result goes through finishBitmap.
        Bitmap source = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        return BitmapUtils.finishBitmap(BitmapUtils.addBorder(source, borderWidth, borderColor));
    }


    @Override
    public boolean equals(Object o) {
        // Glide uses equals and hashCode, along with the disk key, to tell transformations apart
        // in its caches; any CircleCropBorder counts as equal to any other.
        return o instanceof CircleCropBorder;
    }

    @Override
    public int hashCode() {
        return -758884376;
    }
}
