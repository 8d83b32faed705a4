/*
 * Collects thumbnail items, then turns each into a small square preview of its own filter.
 * buildThumbnails scales each pending image to the thumbnail_size dimension, applies the item's
 * filter and appends the item to the result list. The same item objects are changed in place. A
 * second build without reset processes the pending items again and appends them twice.
 */
package co.welmevia.mediaeditor.filters;

import android.content.Context;
import android.graphics.Bitmap;

import co.welmevia.app.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailBuilder {
    private List<com.zomato.photofilters.utils.ThumbnailItem> pending = new ArrayList<>(10);
    private List<com.zomato.photofilters.utils.ThumbnailItem> thumbnails = new ArrayList<>(10);

    public void add(com.zomato.photofilters.utils.ThumbnailItem d) {
        pending.add(d);
    }

    public void reset() {
        pending = new ArrayList<>();
        thumbnails = new ArrayList<>();
    }

    public List<com.zomato.photofilters.utils.ThumbnailItem> buildThumbnails(Context context) {

        for (com.zomato.photofilters.utils.ThumbnailItem d : pending) {
            final float thumbnailImageSize =
                    context.getResources().getDimension(R.dimen.thumbnail_size);
            // The float dimension is cast to int, which truncates it. Passing false skips bilinear
            // filtering. The filtered bitmap then replaces the scaled one.
            d.image = Bitmap.createScaledBitmap(d.image, (int) thumbnailImageSize, (int) thumbnailImageSize, false);
            d.image = d.filter.processFilter(d.image);
            thumbnails.add(d);
        }
        return thumbnails;
    }
}
