/*
 * Abstract RecyclerView holder for one media item in a feed: subclasses take a tap listener, bind
 * a ShareMedia at a position, and clear their shown media on request.
 */
package co.welmevia.adapter.timeline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.ShareMedia;

/**
 * Base view holder for a single media item.
 */
public abstract class FeedItemHolder extends RecyclerView.ViewHolder {

    public FeedItemHolder(View itemView) {
        super(itemView);
    }

    public abstract void setListener(TapListener listener);

    public abstract void bind(int position, ShareMedia share);

    public abstract void clearMedia();

}
