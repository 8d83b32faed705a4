package app.image;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import co.welmevia.app.R;

import com.bumptech.glide.load.engine.j_2;
import com.bumptech.glide.p.h_2;

import app.cache.url.UrlWithoutQuery;
import app.media.url.MediaUrls;
import app.model.MediaKind;
import app.model2.ShareMedia;
import app.model4.ItemInfo;

public class ImageLoader {

    /**
     * A null context, or an Activity that is finishing, counts as dead. Any other non-null context
     * counts as alive.
     */
    private static boolean isContextAlive(Context c) {
        return (c != null) && (!(c instanceof Activity) || !((Activity) c).isFinishing());
    }

    /**
     * imageView must be non-null. Load errors are logged, not thrown.
     */
    private static void loadImage(String url, ImageView imageView, int defaultPicture, int showRetryDelayMillis) {
        if (!isContextAlive(imageView.getContext())) {
            return;
        }

        u.a.a.a("URL " + url);
        h_2 options = new h_2()
            .j(j_2.d)
            .f();

        // A delay of 0 leaves the options unchanged.
        if (showRetryDelayMillis != 0) {
            options = options.U(showRetryDelayMillis);
        }

        // A null or empty url falls back to defaultPicture. If that is 0 as well, nothing is
        // loaded and the view keeps whatever it showed.
        if (url != null && !url.isEmpty()) {
            try {
                com.bumptech.glide.b.u(imageView.getContext())
                    .t(new UrlWithoutQuery(url))
                    .b(options)
                    .v0(imageView);
            } catch (Exception ex) {
                u.a.a.e(ex);
            }
        } else if (defaultPicture != 0) {
            try {
                com.bumptech.glide.b.u(imageView.getContext())
                    .s(defaultPicture)
                    .b(options)
                    .v0(imageView);
            } catch (Exception ex) {
                u.a.a.e(ex);
            }
        }
    }

    public static void loadMedia(ShareMedia shareMedia, ImageView imageView, MediaKind kind) {
        loadImage(MediaUrls.getMediaUrl(shareMedia, kind), imageView, 0, 0);
    }

    public static void loadMediaWithSize(ShareMedia shareMedia, ImageView imageView, MediaKind kind, int showRetryDelayMillis) {
        loadImage(MediaUrls.getMediaUrl(shareMedia, kind), imageView, 0, showRetryDelayMillis);
    }

    /**
     * A null itemInfo leaves the view untouched. A missing profile url shows the profileimage
     * drawable instead.
     */
    public static void loadProfileImage(ItemInfo itemInfo, ImageView imageView) {
        if (itemInfo != null) {
            loadImage(MediaUrls.getProfileUrl(itemInfo, MediaKind.THUMBNAIL_PROFILE), imageView, R.drawable.profileimage, 0);
        }
    }
}
