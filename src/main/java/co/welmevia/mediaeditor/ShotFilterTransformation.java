/*
 * Glide transformation that applies a shot's saved filter and adjustments to each loaded bitmap
 * through ShotExporter.applyFilters. The pool and the target size are ignored.
 */
package co.welmevia.mediaeditor;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import app.model2.ShareMedia;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class ShotFilterTransformation extends BitmapTransformation {
    private ShareMedia shot;

    public ShotFilterTransformation(ShareMedia shot) {
        this.shot = shot;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return ShotExporter.applyFilters(shot, toTransform);
    }

    /**
     * Adds nothing to the digest, so the cache key does not vary with the shot or its edit values.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
