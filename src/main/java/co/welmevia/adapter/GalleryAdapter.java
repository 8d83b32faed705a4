/*
 * Shows locally saved media as circular Glide thumbnails, with a play icon on videos. Taps go to
 * an optional listener, and long presses open a delete confirmation. The owning CameraShotActivity
 * provides the dialog helper and has its refreshGallery called after a deletion. Each bound image
 * view carries its ShareMedia as a tag, so one click handler reads the tapped item from the view.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.util.MediaManager;
import co.welmevia.app.CameraShotActivity;
import co.welmevia.app.R;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for local Gallery media list.
 * A long click asks the user whether the saved media should be deleted.
 *
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    /**
     * {@link OnItemClickListener} object for listen image click interaction
     */
    private OnItemClickListener listener;
    /**
     * Starts empty, so getItemCount is 0 until replaceItems fills it.
     */
    private List<ShareMedia> items = new ArrayList<>();
    private CameraShotActivity activity;
    private com.bumptech.glide.request.RequestOptions glideOptions;

    public GalleryAdapter(CameraShotActivity activity) {
        // Built once and reused for every load: Glide keeps the transformed image in its disk
        // cache and crops each thumbnail to a circle.
        this.glideOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .circleCrop();
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clear current list and replace it with parameterized {@link List<ShareMedia>} items
     *
     * @param shareMedias {@link List<ShareMedia>}
     */
    public void replaceItems(List<ShareMedia> shareMedias) {
        clearItems();
        // Walking backwards while inserting at index 0 keeps the given order: [a, b, c] goes to
        // [c], then [b, c], then [a, b, c].
        for (int i = shareMedias.size() - 1; i >= 0; i--) {
            items.add(0, shareMedias.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Clear internal items variable
     */
    public void clearItems() {
        items.clear();
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {

        ShareMedia media = items.get(position);

        String path = media.getLocalMediaUrl();

        // Set on every bind because holders are reused; only VIDEO_SHOT media show the play icon.
        holder.playIcon.setVisibility(media.getType() == ShotType.VIDEO_SHOT ? View.VISIBLE : View.GONE);
        // Keyed by the view's own id, so the click handler below reads the item from whichever
        // view was tapped.
        holder.image.setTag(holder.image.getId(), media);
        holder.image.setImageAlpha(160);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareMedia imageFile = (ShareMedia) view.getTag(view.getId());
                // With no listener registered, a tap does nothing.
                if (listener != null)
                    listener.onItemClick(imageFile);
            }
        });

        com.bumptech.glide.Glide
                .with(holder.image.getContext())
                .load(path)
                .apply(glideOptions)
                .into(holder.image);
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press; the confirmation uses the activity's
                // helper with warning, delete and cancel strings.
                activity.getHelper().showOptionAlert(DialogManager.changeGallery,
                        activity.getResources().getString(R.string.warning),
                        activity.getResources().getString(R.string.delete_saved_post),
                        activity.getResources().getString(R.string.delete),
                        activity.getResources().getString(R.string.cancel), true, new ChoiceListener() {
                            @Override
                            public void onContinue() {
                                // Removes the item at the position captured when this holder was
                                // bound, then asks the activity to reload; this adapter's list is
                                // not edited here.
                                MediaManager.removeItem(items.get(position));
                                activity.refreshGallery();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });


                return true;
            }
        });

    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_camera_galery_list, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onViewRecycled(GalleryViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the old image so a reused holder does not show the previous thumbnail while the
        // next load runs.
        holder.image.setImageDrawable(null);
    }

    /**
     * Returns the position of the item as its id.
     *
     * @param i item position
     * @return position as {@link Long}
     */
    @Override
    public long getItemId(int i) {
        // Ids equal positions, so an item's id shifts when items before it are added or removed.
        return i;
    }

    /**
     * Click listener for the items of {@link GalleryViewHolder} displayed on the screen.
     */
    public interface OnItemClickListener {
        void onItemClick(ShareMedia ShareMedia);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        ImageView playIcon;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.roundedImageView);
            playIcon = itemView.findViewById(R.id.iv_play);
        }

    }

}
