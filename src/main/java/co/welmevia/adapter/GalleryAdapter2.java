/*
 * Adapter for an AbsListView grid of local media. Each cell is one quarter of the screen width
 * tall and shows its image loaded by Glide as a circle crop, with a video icon on video shots. A
 * tap on a cell hands the item at that position to an optional GalleryGridListener.
 */
package co.welmevia.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.model2.ShareMedia;
import app.model2.ShotType;
import app.ui.base.BaseActivity;
import co.welmevia.app.R;
import co.welmevia.customviews.ShareMediaGalleryGridView;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter2 extends BaseAdapter {

    private List<ShareMedia> items = new ArrayList<>();
    private ShareMediaGalleryGridView.GalleryGridListener itemClickListener;
    private BaseActivity context;
    /**
     * One option set for every load: Glide caches both the source and the transformed image on
     * disk, and crops to a circle.
     */
    private com.bumptech.glide.request.RequestOptions glideOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).circleCrop();

    public GalleryAdapter2(BaseActivity context) {
        this.context = context;
    }

    /**
     * Walking the input backwards while inserting at index 0 keeps the input order. items must not
     * be null.
     */
    public void replaceItems(List<ShareMedia> items) {
        this.items.clear();
        for (int x = items.size() - 1; x >= 0; x--) {
            ShareMedia item = items.get(x);
            this.items.add(0, item);
        }
        notifyDataSetChanged();
    }

    @Override
    public ShareMedia getItem(int position) {
        return items.get(position);
    }

    public void setItemClickListener(ShareMediaGalleryGridView.GalleryGridListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row layout exists, so every position shares view type 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShareMedia item = items.get(position);
        GalleryViewHolder holder;
        // Holder pattern: the child views are looked up only when a new row is inflated, then kept
        // in the view's tag for reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_galeryselection_grid, null);
            holder = new GalleryViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.ivShare);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.ivVideoIcon);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rlItem);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The row height is a quarter of the screen width in pixels; for example, 1080 px wide
            // gives 270 px rows.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 4);
            holder.itemLayout.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        String imagePath = item.getLocalMediaUrl();
        // The listener is replaced on every call so it reports this row's current position. A null
        // listener makes taps do nothing.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                if (itemClickListener != null)
                    itemClickListener.onMediaSelected(items.get(position));
            }
        });

        // Set on every call so a reused cell does not keep the video icon from an earlier item.
        holder.videoIcon.setVisibility(item.getType() == ShotType.VIDEO_SHOT ? View.VISIBLE : View.GONE);

        // Glide replaces any earlier request on this ImageView, so a reused cell loads only the
        // new item's image.
        com.bumptech.glide.Glide.with(holder.image.getContext())
                .load(imagePath)
                .apply(glideOptions)
                .into(holder.image);

        return convertView;
    }

    class GalleryViewHolder {
        ImageView image;
        ImageView videoIcon;
        RelativeLayout itemLayout;
    }
}
