package co.welmevia.mediaeditor.filters;

import android.content.Context;
import android.graphics.Bitmap;

import co.welmevia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns queued items into square filtered thumbnails. Results accumulate across calls until reset.
 */
public class ThumbnailBuilder {
    private List<j.g.a.e.a> pending = new ArrayList<>(10);
    private List<j.g.a.e.a> thumbnails = new ArrayList<>(10);

    public void add(j.g.a.e.a d) {
        pending.add(d);
    }

    public void reset() {
        pending = new ArrayList<>();
        thumbnails = new ArrayList<>();
    }

    public List<j.g.a.e.a> buildThumbnails(Context context) {

        for (j.g.a.e.a d : pending) {
            final float thumbnailImageSize =
                    context.getResources().getDimension(R.dimen.thumbnail_size);
            // Scaled to thumbnail_size on both sides, ignoring aspect ratio. The filter runs on
            // that small copy, and the item is updated in place.
            d.b = Bitmap.createScaledBitmap(d.b, (int) thumbnailImageSize, (int) thumbnailImageSize, false);
            d.b = d.c.processFilter(d.b);
            thumbnails.add(d);
        }
        return thumbnails;
    }
}
