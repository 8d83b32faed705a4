/*
 * Edits one photo shot with a filter tool and an adjustment tool. Each change is written into the
 * shot's media property and previewed in the image view. onViewCreated reads the shot from the
 * arguments and starts a Glide load. When the load finishes, it keeps an unfiltered source bitmap
 * and a working base copy, builds the filter thumbnails, and one second later restores the saved
 * filter and adjustment values into the tools. Picking a filter rebuilds base from source and
 * resets all three adjustments. Each adjustment callback resets the other two, so a preview shows
 * one adjustment at a time.
 */
package co.welmevia.mediaeditor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import app.model2.ShareMedia;
import app.util.PrefsStore;

import co.welmevia.analytics.ViewName;
import co.welmevia.app.R;
import co.welmevia.mediaeditor.filters.BitmapUtils;
import co.welmevia.mediaeditor.listeners.AdjustmentListener;
import co.welmevia.mediaeditor.listeners.FilterListener;
import co.welmevia.mediaeditor.photofilter.tools.AdjustmentTool;
import co.welmevia.mediaeditor.photofilter.tools.FilterTool;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.Locale;

public class ImageEditorFragment extends BaseShotEditorFragment implements FilterListener, AdjustmentListener {

    private ImageView imageView;
    private FilterTool filterTool;
    private AdjustmentTool adjustmentTool;
    /**
     * Mutable ARGB_8888 copy of the loaded image that is never filtered here; onFilterChanged
     * starts each filter from it.
     */
    private Bitmap sourceBitmap;
    /**
     * Working bitmap that the chosen filter is run on; adjustment previews work on copies of it.
     */
    private Bitmap baseBitmap;
    private com.zomato.photofilters.imageprocessors.Filter imageFilter;
    /**
     * Neutral defaults: brightness 0, contrast and saturation 1. The reset methods restore these
     * values, and ShotExporter.applyFilters adds no subfilter for them.
     */
    private int brightness = 0;
    private float saturation = 1.0f;
    private float contrast = 1.0f;
    /**
     * Failed load count for the current shot, reset in loadShot and capped at 10 retries in
     * loadImage.
     */
    private int retryCount = 0;
    private ShareMedia shot;

    private void applyEditState() {
        filterTool.setSelectedFilter(shot.getMediaProperty().getFilterName());
        float brightness = shot.getMediaProperty().getBrightness();
        float contrast = shot.getMediaProperty().getContrast();
        float saturation = shot.getMediaProperty().getSaturation();

        adjustmentTool.setValues(brightness, contrast, saturation);
    }

    /**
     * Loads url into imageView through Glide. Each failure is logged and retried after 5 ms
     * through a WeakHandler while retryCount is below 10. Counting from 0, that gives at most 10
     * retries, or 11 attempts in all.
     */
    private void loadImage(final ImageView imageView, final String url, final RequestOptions options) {
        final com.badoo.mobile.util.WeakHandler delayedRunner = new com.badoo.mobile.util.WeakHandler();
        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                loadImage(imageView, url, options);
            }
        };
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView.getContext())
                .load(url)
                .apply(options);

        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                timber.log.Timber.d(e, String.format(Locale.ROOT, "onException( %s, %s, %s)", o, target, isFirstResource), e);
                if (retryCount < 10) delayedRunner.postDelayed(retry, 5);
                retryCount++;
                // Returning true tells Glide the failure is handled, so the target's own error
                // handling is not run.
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                // Recycles the bitmaps from a previous load before replacing them, so a reload
                // does not keep two sets alive.
                if (sourceBitmap != null) {
                    sourceBitmap.recycle();
                }

                if (baseBitmap != null) {
                    baseBitmap.recycle();
                }

                // The drawable is converted and copied into mutable ARGB_8888 bitmaps, so edits
                // work on memory separate from what Glide handed over.
                sourceBitmap = BitmapUtils.drawableToBitmap(resource).copy(Bitmap.Config.ARGB_8888, true);
                baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

                filterTool.generateThumbnails(sourceBitmap);

                // Waits one second before restoring the saved edit state. It runs on the UI thread
                // only if the fragment still has an activity, and otherwise it is skipped.
                new Handler().postDelayed(new Runnable() {
                    // Using handler with postDelayed called runnable run method

                    @Override
                    public void run() {
                        if (getBaseActivity() != null) {
                            getBaseActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyEditState();
                                }
                            });
                        }
                    }
                }, 1*1000);
                // Returning false lets Glide go on and set the drawable into imageView.
                return false;
            }
        });
        requestBuilder.into(imageView);

    }

    /**
     * Passes the shot as a Serializable argument under SHARE_MEDIA_KEY, which is where
     * onViewCreated reads it back from.
     */
    public static ImageEditorFragment newInstance(ShareMedia shot) {
        ImageEditorFragment fragment = new ImageEditorFragment();
        Bundle args = new Bundle();
        args.putSerializable(PrefsStore.SHARE_MEDIA_KEY, shot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ShareMedia getShot() {
        return shot;
    }

    @Override
    public void reset() {
        resetAll();
        resetFilter();
    }

    private void resetAll() {
        resetBrightness();
        resetContrastLevel();
        resetContrast();
    }

    private void resetBrightness() {
        if (adjustmentTool != null)
            adjustmentTool.resetBrightness();
        brightness = 0;
    }

    /**
     * Resets only the contrast.
     */
    private void resetContrastLevel() {
        if (adjustmentTool != null)
            adjustmentTool.resetContrast();
        contrast = 1.0f;
    }

    /**
     * Despite its name, this resets the saturation, both on the tool and in the field.
     */
    private void resetContrast() {
        if (adjustmentTool != null)
            adjustmentTool.resetSaturation();
        saturation = 1.0f;
    }

    private void resetFilter() {
        if (filterTool != null)
            filterTool.reset();
        // A fresh filter with no subfilters stands for "no filter".
        imageFilter = new com.zomato.photofilters.imageprocessors.Filter();
    }

    /**
     * Decodes at most 1080x1080, scaled to fit inside. It skips Glide's memory cache so a cached
     * bitmap is not shared, and caches only the original data on disk. The retry count is zeroed
     * so each shot gets the full number of retries.
     */
    private void loadShot(ShareMedia shot) {
        String url = shot.getLocalMediaUrl();
        RequestOptions options = new RequestOptions()
                .override(1080, 1080)
                .skipMemoryCache(true)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        retryCount = 0;
        loadImage(imageView, url, options);
    }

    /**
     * Saves the filter name to the shot and resets the three adjustments. It then rebuilds base
     * from source, so the new filter is not stacked on the previous one. If no image has loaded
     * yet, it only logs an error.
     */
    @Override
    public void onFilterChanged(com.zomato.photofilters.imageprocessors.Filter filter) {
        timber.log.Timber.i("Filter " + filter.getName());

        imageFilter = filter;
        shot.getMediaProperty().setFilterName(imageFilter.getName());
        resetAll();

        if (sourceBitmap != null) {
            baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            imageView.setImageBitmap(filter.processFilter(baseBitmap));
        }
        if (sourceBitmap == null)
            timber.log.Timber.e(new Throwable("Bitmap null"));
    }

    /**
     * Resets contrast and saturation, then stores the new brightness in the field and the shot.
     * The preview is redrawn only while dragged is true, and it runs the brightness subfilter on a
     * fresh copy of baseBitmap.
     */
    @Override
    public void onBrightnessChanged(int brightness, boolean dragged) {
        timber.log.Timber.d("Brightness " + brightness + " " + dragged);
        resetContrastLevel();
        resetContrast();

        this.brightness = brightness;
        shot.getMediaProperty().setBrightness(this.brightness);

        if (dragged) {
            if (baseBitmap != null) {
                com.zomato.photofilters.imageprocessors.Filter filter = new com.zomato.photofilters.imageprocessors.Filter();
                filter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter(brightness));
                imageView.setImageBitmap(filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true)));
            }
        }

        if (baseBitmap == null)
            timber.log.Timber.e(new Throwable("Bitmap null"));
    }

    @Override
    public void onAdjustmentStart() {
    }

    @Override
    public void onAdjustmentEnd() {
    }

    /**
     * Same pattern as the brightness callback: brightness and contrast are reset, saturation is
     * stored, and a dragged change is previewed on a copy of baseBitmap.
     */
    @Override
    public void onSaturationChanged(float saturation, boolean dragged) {
        timber.log.Timber.d("Saturation " + saturation + " " + dragged);

        resetBrightness();
        resetContrastLevel();

        this.saturation = saturation;
        shot.getMediaProperty().setSaturation(this.saturation);

        if (dragged) {
            if (baseBitmap != null) {
                com.zomato.photofilters.imageprocessors.Filter filter = new com.zomato.photofilters.imageprocessors.Filter();
                filter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter(saturation));
                imageView.setImageBitmap(filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true)));
            }
        }

        if (baseBitmap == null)
            timber.log.Timber.e(new Throwable("Bitmap null"));
    }

    /**
     * Resets brightness and saturation, stores contrast, and previews a dragged change on a copy
     * of baseBitmap.
     */
    @Override
    public void onContrastChanged(float contrast, boolean dragged) {

        timber.log.Timber.d("Contrast " + contrast + " " + dragged);
        resetBrightness();
        resetContrast();

        this.contrast = contrast;
        shot.getMediaProperty().setContrast(this.contrast);

        if (dragged) {
            if (baseBitmap != null) {
                com.zomato.photofilters.imageprocessors.Filter filter = new com.zomato.photofilters.imageprocessors.Filter();
                filter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter(contrast));
                imageView.setImageBitmap(filter.processFilter(baseBitmap.copy(Bitmap.Config.ARGB_8888, true)));
            }
        }

        if (baseBitmap == null)
            timber.log.Timber.e(new Throwable("Bitmap null"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setViewName(ViewName.ImageEditor);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_image_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.imageShareLayout);
        imageView = (ImageView) view.findViewById(R.id.imageviewShare);
        NestedScrollView photoEditLayout = (NestedScrollView) view.findViewById(R.id.photoEditLayout);
        filterTool = (FilterTool) view.findViewById(R.id.filter_fragment);
        adjustmentTool = (AdjustmentTool) view.findViewById(R.id.edit_fragment);
        // Listeners are attached before loading, so the applyEditState call after the load reaches
        // tools that already report back to this fragment.
        adjustmentTool.setListener(this);
        filterTool.setListener(this);

        // Without the shot argument no image is loaded and shot stays null.
        if (getArguments() != null && getArguments().containsKey(PrefsStore.SHARE_MEDIA_KEY)) {
            shot = (ShareMedia) getArguments().getSerializable(PrefsStore.SHARE_MEDIA_KEY);
            loadShot(shot);
        }
    }

}
