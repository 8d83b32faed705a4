/*
 * Shows a ShareMedia's local image full screen with ShotFilterTransformation applied. It supplies
 * the URL and transform hooks that ImageViewerBaseActivity uses. onCreate must read the media
 * before calling loadImage, because both hooks read that field.
 */
package co.welmevia.app;

import android.graphics.Bitmap;
import android.os.Bundle;

import app.model2.ShareMedia;
import app.ui.base.Navigator;

import co.welmevia.mediaeditor.ShotFilterTransformation;

import com.bumptech.glide.RequestBuilder;

public class ImageViewerPhotoFilterActivity extends ImageViewerBaseActivity {
    private ShareMedia media;

    /**
     * Returns silently on a null argument. The media travels as a Serializable extra under
     * "shareMedia", the key onCreate reads back.
     */
    public static void start(Navigator navigator, ShareMedia shareMedia) {
        if (shareMedia == null || navigator == null) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putSerializable("shareMedia", shareMedia);
        navigator.launchIntent(ImageViewerPhotoFilterActivity.class, extras, null, true);
    }

    @Override
    protected RequestBuilder<Bitmap> transformRequest(RequestBuilder<Bitmap> request) {
        return request.transform(new ShotFilterTransformation(media));
    }

    @Override
    protected String imageUrl() {
        return media.getLocalMediaUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede loadImage, since imageUrl and transformRequest both dereference media.
        media = (ShareMedia) getIntent().getSerializableExtra("shareMedia");
        loadImage();
    }
}
