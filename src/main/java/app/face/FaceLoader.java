/*
 * Loads the image at a path as a bitmap through Glide and passes it to FaceProcessor for face
 * detection, reporting through the given FaceCallback. A failed load runs detect again after 5 ms.
 * Retries are counted in a static field that every call shares, and once the count reaches 10 the
 * next failure resets it and reports the error. Each attempt builds its own handler, runnable and
 * start time.
 */
package app.face;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;

import java.util.Locale;

public class FaceLoader {

    /**
     * Shared by every detect call. A success or a final failure sets it back to 0, so a later
     * detect call gets its own retries.
     */
    private static int retryCount     = 0;

    public static void detect(final Context context, final String path, final FaceCallback callback) {
        timber.log.Timber.i("Face Detect start");
        // This start time belongs to this attempt only: a retry calls detect again and takes a new
        // one, so the logged detection time leaves out earlier failed loads.
        final long currentTime = System.currentTimeMillis();

        final com.badoo.mobile.util.WeakHandler handler        = new com.badoo.mobile.util.WeakHandler();
        final Runnable detectRunnable = new Runnable() {
            @Override
            public void run() {
                FaceLoader.detect(context, path, callback);
            }
        };

        RequestBuilder<Bitmap> requestGlide = com.bumptech.glide.Glide.with(context).asBitmap();
        requestGlide.load(path);
        // Caps the decoded bitmap at 500x500 while keeping its aspect ratio, and bypasses both the
        // memory and disk caches, so every retry decodes the file again.
        requestGlide = requestGlide.apply(new com.bumptech.glide.request.RequestOptions()
            .override(500, 500)
            .skipMemoryCache(true)
            .downsample(DownsampleStrategy.CENTER_INSIDE)
            .diskCacheStrategy(DiskCacheStrategy.NONE));
        requestGlide.listener(new RequestListener<Bitmap>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                String message = String.format(Locale.ROOT, "onException( %s, %s, %s)", model, target, isFirstResource);
                timber.log.Timber.d(e, message, e);
                // The count starts at 0 and ten retries raise it to 10, so the eleventh failure in
                // a row reaches the else branch: 11 load attempts happen before onError.
                if (FaceLoader.retryCount < 10) {
                    ++FaceLoader.retryCount;
                    handler.postDelayed(detectRunnable, 5L);
                } else {
                    FaceLoader.retryCount = 0;
                    callback.onError(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // Resets the retry count once a bitmap has arrived.
                FaceLoader.retryCount = 0;
                handler.removeCallbacks(detectRunnable);
                FaceProcessor.detectFaces(resource, callback, currentTime);
                return false;
            }
        });

        requestGlide.submit();
    }
}
