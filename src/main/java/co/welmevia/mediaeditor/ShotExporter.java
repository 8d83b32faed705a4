/*
 * Renders an edited shot to the file from MediaFiles.getEditedPath and reports the outcome through
 * ShotProcessListener. A photo is loaded synchronously through Glide, run through applyFilters,
 * written as JPEG at quality 100, checked for a non-zero size and given the source's software tag.
 * A video is trimmed between its saved start and end positions. The static block loads the native
 * library used by the photo filter classes before any filter runs.
 */
package co.welmevia.mediaeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.fileid.ExifStamp;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.util.MediaFiles;

import co.welmevia.mediaeditor.filters.FilterUtils;
import co.welmevia.mediaeditor.videotrimmer.interfaces.OnTrimListener;
import co.welmevia.mediaeditor.videotrimmer.utils.VideoTrimmer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShotExporter {

    static {
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Looks up the filter by its saved name and then appends subfilters in the order brightness,
     * contrast, saturation, but only for non-neutral values. Brightness 0 and contrast or
     * saturation 1 add nothing. Brightness is truncated to int, so 12.7 becomes 12.
     */
    public static Bitmap applyFilters(ShareMedia shot, Bitmap bitmap) {
        com.zomato.photofilters.imageprocessors.Filter imageFilter = FilterUtils.findFilter(shot.getMediaProperty().getFilterName());

        float brightness = shot.getMediaProperty().getBrightness();
        float contrast = shot.getMediaProperty().getContrast();
        float saturation = shot.getMediaProperty().getSaturation();

        if (brightness != 0) {
            com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter f = new com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter((int) brightness);
            imageFilter.addSubFilter(f);
        }
        if (contrast != 1) {
            com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter f = new com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter(contrast);
            imageFilter.addSubFilter(f);
        }
        if (saturation != 1) {
            com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter f = new com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter(saturation);
            imageFilter.addSubFilter(f);
        }

        return imageFilter.processFilter(bitmap);
    }

    /**
     * Only photo and video types are handled; for any other type nothing happens and the listener
     * is never called.
     */
    public static void export(Context context, ShareMedia shot, ShotProcessListener listener) {

        if (shot.getType() == ShotType.PHOTO_SHOT) {
            exportPhoto(context, shot, listener);
        } else if (shot.getType() == ShotType.VIDEO_SHOT) {
            exportVideo(context, shot, listener);
        }
    }

    /**
     * Blocks on futureTarget.get(), so it needs a background thread. Every exit path clears
     * futureTarget so Glide can release the bitmap, and each error reaches the listener as a
     * message.
     */
    private static void exportPhoto(final Context context, final ShareMedia shot, final ShotProcessListener listener) {
        // Use one of the overloaded RequestManager.asBitmap methods.
        String sourceUrl = shot.getLocalMediaUrl();
        Bitmap source = null;
        FutureTarget<Bitmap> futureTarget = null;
        try {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
            requestBuilder.load(sourceUrl);
            // The filters change this bitmap in place, so once cleared it must not go back to the
            // memory cache for a later export of the same file.
            requestBuilder = requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true));

            futureTarget = requestBuilder.submit();
            source = futureTarget.get();
        } catch (Exception e) {
            if (futureTarget != null) Glide.with(context).clear(futureTarget);
            if (listener != null) listener.onError(e.getMessage());
            return;
        }

        if (source == null) {
            Glide.with(context).clear(futureTarget);
            if (listener != null) listener.onError("Bitmap input null");
            return;
        }

        Bitmap resBitmap = applyFilters(shot, source);

        if (resBitmap == null) {
            Glide.with(context).clear(futureTarget);
            if (listener != null) listener.onError("Bitmap output null");
            return;
        }

        FileOutputStream outputStream = null;
        String editedPath = MediaFiles.getEditedPath(shot);

        try {
            outputStream = new FileOutputStream(editedPath);
            // Writes at full JPEG quality, then closes the stream so the size check sees the whole
            // file. A size of 0 or less is thrown as an error and reported through onError.
            resBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            long fileSize = MediaFiles.getFileSize(editedPath);
            if (fileSize <= 0) {
                throw new Exception("0 File size");
            }

            ExifStamp.copySoftwareTag(sourceUrl, editedPath);
            if (listener != null) listener.onSuccess(editedPath);

        } catch (Exception e) {
            if (listener != null) listener.onError(e.getMessage());
        }
        finally {
            Glide.with(context).clear(futureTarget);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    timber.log.Timber.e(e);
                }
            }
        }
    }

    /**
     * Start and end positions in milliseconds come from the media property. Success reports the
     * path of the URI returned by the trimmer, and errors pass straight through to the listener.
     */
    private static void exportVideo(Context context, ShareMedia shot, ShotProcessListener listener) {
        String mediaUrl = shot.getLocalMediaUrl();

        int startMs = shot.getMediaProperty().getVideoStartPosition();
        int endMs = shot.getMediaProperty().getVideoEndPosition();

        VideoTrimmer shotTrimmer = new VideoTrimmer(context);
        shotTrimmer.trimVideo(new File(mediaUrl), MediaFiles.getEditedPath(shot), startMs, endMs, new OnTrimListener() {
            @Override
            public void onSuccess(Uri uri) {
                if (listener != null) listener.onSuccess(uri.getPath());
            }

            @Override
            public void onError(String message) {
                if (listener != null) listener.onError(message);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

}
