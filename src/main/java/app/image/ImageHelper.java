/*
 * Static helpers that pick a URL from a share or one of its media items, or start Glide loads into
 * an ImageView. The first-item helpers share one guard: they return null or do nothing when the
 * share or its media list is null or empty. Otherwise they delegate to the per-media helper or to
 * ImageLoader, which picks the URL by MediaKind. Only loadUrl, and loadPreviewImage through it,
 * loads without ImageLoader.
 */
package app.image;

import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import app.media.url.MediaUrls;
import app.model.MediaKind;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model4.ItemInfo;

public class ImageHelper {

    public static String getFirstPreviewUrl(Share share) {
        if (share != null && share.getMediaList() != null && !share.getMediaList().isEmpty()) {
            return ImageHelper.getPreviewUrl(share.getMediaList().get(0));
        }
        return null;
    }

    public static String getFirstId(Share share) {
        if (share != null && share.getMediaList() != null && !share.getMediaList().isEmpty()) {
            // Returns the first media item's thumbnail URL as it is, without the public-URL
            // preference that getFirstPreviewUrl applies.
            return share.getMediaList().get(0).getThumbnailUrl();
        }
        return null;
    }

    public static String getFullProfileUrl(ItemInfo item) {
        if (item != null) {
            return MediaUrls.getProfileUrl(item, MediaKind.FULL_PROFILE);
        } else {
            return null;
        }
    }

    public static String getThumbnailProfileUrl(ItemInfo item) {
        if (item != null) {
            return MediaUrls.getProfileUrl(item, MediaKind.THUMBNAIL_PROFILE);
        } else {
            return null;
        }
    }

    public static String getFirstUrl(Share share) {
        if (share != null && share.getMediaList() != null && !share.getMediaList().isEmpty()) {
            return ImageHelper.getUrl(share.getMediaList().get(0));
        }
        return null;
    }

    /**
     * A non-null public URL wins; otherwise media.getUrl() is returned, and that may itself be
     * null.
     */
    public static String getPreviewUrl(ShareMedia media) {
        if (media == null) {
            return null;
        }
        if (media.getPublicUrl() != null) {
            return media.getPublicUrl();
        }
        return media.getUrl();
    }

    /**
     * Uses the same public-URL preference as getPreviewUrl but falls back to the full video URL
     * instead of the plain URL.
     */
    public static String getUrl(ShareMedia media) {
        if (media == null) {
            return null;
        }
        if (media.getPublicUrl() != null) {
            return media.getPublicUrl();
        }
        return media.getFullVideoUrl();
    }

    public static void loadUrl(String url, ImageView imageView) {
        // A null or empty URL loads nothing and leaves the view's current image in place.
        if (url == null || url.isEmpty()) return;

        url = url.replace("http://", "https://");

        RequestOptions options = new RequestOptions()
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);

        // Exceptions thrown while starting the load are logged, not rethrown.
        try {
            com.bumptech.glide.Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
        } catch (Exception ex) {
            timber.log.Timber.e(ex);
        }
    }

    public static void loadProfile(ItemInfo itemInfo, ImageView imageView) {
        ImageLoader.loadProfileImage(itemInfo, imageView);
    }

    /**
     * media must be non-null. A public URL is loaded directly with the https rewrite and no circle
     * crop. Otherwise ImageLoader loads the FULL_IMAGE kind, but only when an AWS id exists; with
     * neither, nothing happens.
     */
    public static void loadPreviewImage(ShareMedia media, ImageView imageView) {

        if (media.getPublicUrl() != null) {
            ImageHelper.loadUrl(media.getPublicUrl(), imageView);
        } else if (media.getAwsId() != null) {
            ImageLoader.loadMedia(media, imageView, MediaKind.FULL_IMAGE);
        }
    }

    public static void loadFullImage(Share share, ImageView imageView) {
        if (share != null && share.getMediaList() != null && !share.getMediaList().isEmpty()) {
            ImageLoader.loadMedia(share.getMediaList().get(0), imageView, MediaKind.FULL_IMAGE);
        }
    }

    public static void loadThumbnailImage(ShareMedia media, ImageView imageView) {
        if (media != null) {
            // The 50 goes to Glide's override as both width and height, so the thumbnail is
            // decoded at 50x50.
            ImageLoader.loadMediaWithSize(media, imageView, MediaKind.THUMBNAIL_IMAGE, 50);
        }
    }

    public static void loadFirstThumbnailImage(Share share, ImageView imageView) {
        if (share != null && share.getMediaList() != null && !share.getMediaList().isEmpty()) {
            ImageHelper.loadThumbnail(share.getMediaList().get(0), imageView);
        }
    }

    public static void loadThumbnail(ShareMedia media, ImageView imageView) {
        if (media != null) {
            ImageLoader.loadMedia(media, imageView, MediaKind.THUMBNAIL_IMAGE);
        }
    }

    public static void loadFirstTimelineImage(Share share, ImageView imageView) {
        if (share != null && share.getMediaList() != null && !share.getMediaList().isEmpty()) {
            ImageHelper.loadTimelineImage(share.getMediaList().get(0), imageView);
        }
    }

    public static void loadTimelineImage(ShareMedia media, ImageView imageView) {
        if (media != null) {
            ImageLoader.loadMedia(media, imageView, MediaKind.TIMELINE_IMAGE);
        }
    }
}
