/*
 * Shows the media chosen for a share as a strip of round thumbnails, marking one as selected with
 * a border. Selection is stored on the media themselves through the local-only flag: selectItem
 * clears it on every item, sets it on one and tells each listener, and replaceItems picks the
 * flagged item of a new list. selectedPosition, when set, overrides the flag for drawing the
 * border, and tapping a thumbnail selects it and reports it to the listeners.
 */
package co.welmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.R;
import co.welmevia.customviews.ShareMediaSelector;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageHelper;
import app.model2.ShareMedia;
import app.ui.base.BaseActivity;
import app.util.AppUtils;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageViewHolder> {

    private List<ShareMedia> items = new ArrayList<>();
    private LayoutInflater inflater;
    private List<ShareMediaSelector.SelectorListener> listeners = new ArrayList<>();
    private ShareMedia selectedItem;
    /**
     * -1 means no explicit position, so the border follows the local-only flag.
     */
    private int selectedPosition = -1;

    public SelectedImageAdapter(BaseActivity context) {
    }

    /**
     * Returns the first flagged index; with none flagged it flags item 0 and returns 0, and for an
     * empty list it returns -1.
     */
    private int findSelectedIndex(List<ShareMedia> items) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isLocalOnly()) {
                return i;
            }
        }
        if (!items.isEmpty()) {
            items.get(0).setLocalOnly(true);
            return 0;
        }
        return -1;
    }

    private void clearSelection() {
        for (ShareMedia media : items) {
            media.setLocalOnly(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(ShareMedia media) {
        // Uses the media's equals to skip duplicates but selects the media either way, so adding
        // an existing item just reselects it.
        if (!items.contains(media)) {
            items.add(media);
        }

        selectItem(media);
    }

    public void addListener(ShareMediaSelector.SelectorListener listener) {
        listeners.add(listener);
    }

    public ShareMedia getSelectedItem() {
        return selectedItem;
    }

    public List<ShareMedia> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(SelectedImageViewHolder holder, final int position) {

        final ShareMedia media = items.get(position);

        // Read as (flagged and no explicit position) or position equals selectedPosition; with
        // selectedPosition 2, only row 2 gets the border whatever the flags say.
        if (media.isLocalOnly() && selectedPosition == -1 || position == selectedPosition) {
            holder.image.setBorderWidth(AppUtils.dpToPx(1.5f));
            timber.log.Timber.d("xxxposition---->" + position);
        } else {
            holder.image.setBorderWidth(0.0f);
        }

        if (media.getLocalMediaUrl() != null && !media.getLocalMediaUrl().isEmpty()) {
            // Local files are loaded with Glide as a circle crop sized to 50 pixels, skipping the
            // memory cache and caching only the final resource on disk; other media go through
            // ImageHelper.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .circleCrop()
                    .override(50)
                    .skipMemoryCache(true);

            Glide.with(holder.image.getContext())
                    .load(media.getLocalMediaUrl())
                    .apply(requestOptions)
                    .into(holder.image);
        } else {
            ImageHelper.loadThumbnailImage(media, holder.image);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectedItem changes only on a tap here, not in selectItem or addItem.
                selectedItem = media;

                selectItem(media);
                for (ShareMediaSelector.SelectorListener l : listeners) {
                    l.onMediaRemoved(media);
                    l.onPositionChanged(position);
                }
            }
        });
    }

    @Override
    public SelectedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_selected_images, parent, false);
        return new SelectedImageViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(SelectedImageViewHolder holder) {
        super.onViewRecycled(holder);
        holder.clearImage();
    }

    public void removeItem(ShareMedia media) {
        items.remove(media);
        notifyDataSetChanged();
    }

    public void selectItem(ShareMedia media) {
        // The flag is cleared on every item before one is set, so at most one item in this list
        // carries it.
        clearSelection();
        media.setLocalOnly(true);

        for (ShareMediaSelector.SelectorListener l : listeners) {
            l.onMediaSelected(media);
        }
        notifyDataSetChanged();
    }

    public int replaceItems(List<ShareMedia> items) {
        // The index is taken from the incoming list before it is copied in, and that lookup may
        // set the flag on its first item.
        int pos = findSelectedIndex(items);
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
        return pos;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class SelectedImageViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;

        public SelectedImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.roundedImageView);
        }

        public void clearImage() {
            image.setImageDrawable(null);
        }
    }
}
