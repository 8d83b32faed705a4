/*
 * Shows a single image full screen from a plain URL string. start passes the URL in the "url"
 * extra, and onCreate reads it back before loadImage, which uses imageUrl().
 */
package co.welmevia.app;

import android.os.Bundle;

import app.ui.base.Navigator;

public class ImageViewerUrlActivity extends ImageViewerBaseActivity {
    private String url;

    /**
     * Null arguments launch nothing.
     */
    public static void start(Navigator navigator, String url) {
        if (url == null || navigator == null) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putString("url", url);
        navigator.launchIntent(ImageViewerUrlActivity.class, extras, null, true);
    }

    @Override
    protected String imageUrl() {
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before loadImage because imageUrl returns this field.
        url = getIntent().getStringExtra("url");
        loadImage();
    }
}
