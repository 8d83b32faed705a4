/*
 * Sends media and profile image loads through one Glide request, after resolving the URL through
 * MediaUrls. That request is always circle-cropped and disk-caches the decoded resource. A load is
 * skipped when the view's context is null or is an Activity that is finishing.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import co.welmevia.app.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.cache.url.UrlWithoutQuery;
import app.media.url.MediaUrls;
import app.model.MediaKind;
import app.model2.ShareMedia;
import app.model4.ItemInfo;

public class ImageLoader {

    private static boolean isContextAlive(Context c) {
        // A non-Activity context counts as alive; an Activity counts only while it is not
        // finishing.
        return (c != null) && (!(c instanceof Activity) || !((Activity) c).isFinishing());
    }

    private static void loadImage(String url, ImageView imageView, int defaultPicture, int showRetryDelayMillis) {
        if (!isContextAlive(imageView.getContext())) {
            return;
        }

        timber.log.Timber.d("URL " + url);
        RequestOptions options = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .circleCrop();

        // 0 keeps Glide's default sizing; any other value becomes a square target, so 50 gives
        // 50x50.
        if (showRetryDelayMillis != 0) {
            options = options.override(showRetryDelayMillis);
        }

        // A null or empty URL falls back to the drawable resource when one is given. With neither,
        // no request is made and the view keeps what it already shows.
        if (url != null && !url.isEmpty()) {
            try {
                com.bumptech.glide.Glide.with(imageView.getContext())
                    .load(new UrlWithoutQuery(url))
                    .apply(options)
                    .into(imageView);
            } catch (Exception ex) {
                timber.log.Timber.e(ex);
            }
        } else if (defaultPicture != 0) {
            try {
                com.bumptech.glide.Glide.with(imageView.getContext())
                    .load(defaultPicture)
                    .apply(options)
                    .into(imageView);
            } catch (Exception ex) {
                timber.log.Timber.e(ex);
            }
        }
    }

    public static void loadMedia(ShareMedia shareMedia, ImageView imageView, MediaKind kind) {
        loadImage(MediaUrls.getMediaUrl(shareMedia, kind), imageView, 0, 0);
    }

    public static void loadMediaWithSize(ShareMedia shareMedia, ImageView imageView, MediaKind kind, int showRetryDelayMillis) {
        loadImage(MediaUrls.getMediaUrl(shareMedia, kind), imageView, 0, showRetryDelayMillis);
    }

    public static void loadProfileImage(ItemInfo itemInfo, ImageView imageView) {
        if (itemInfo != null) {
            // Only profile loads supply a placeholder drawable, which is used when the profile URL
            // resolves to null or empty.
            loadImage(MediaUrls.getProfileUrl(itemInfo, MediaKind.THUMBNAIL_PROFILE), imageView, R.drawable.profileimage, 0);
        }
    }
}
