/*
 * Shows a list of Share items, each row with the share's first thumbnail, a video marker, and
 * like, dislike and wow counts. setItems replaces the whole list and redraws every row. Tapping a
 * thumbnail opens the post pager over the adapter's list, starting at that share and tagged with
 * the source id given at construction. Recycled rows drop their image so an old thumbnail is not
 * left on screen.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.R;

import app.actions.AppActions;
import app.ui.base.BaseActivity;
import app.image.ImageHelper;
import app.model.ShortCount;
import app.model2.ReactionType;
import app.model2.Share;
import app.model2.ShotType;

import java.util.ArrayList;
import java.util.List;

public class MostBestShotAdapter extends RecyclerView.Adapter<MostBestShotAdapter.MostBestShotViewHolder> {

    private List<Share> items;
    private BaseActivity host;
    /**
     * The constructor always replaces this initial value with sourceBucketId. That value is then
     * sent with every pager launch.
     */
    private String sourceId = "75532016";

    public MostBestShotAdapter(BaseActivity host, String sourceBucketId) {
        this.host = host;
        items = new ArrayList<>();
        sourceId = sourceBucketId;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears first, then copies in input order, because inserting from the last element at index 0
     * keeps the order: [a, b, c] becomes [c], then [b, c], then [a, b, c]. A null argument throws
     * only after the old items are already cleared.
     */
    public void setItems(List<Share> shares) {
        if (items != null) items.clear();
        for (int i = shares.size() - 1; i >= 0; i--) {
            items.add(0, shares.get(i));
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MostBestShotViewHolder holder, int position) {
        final Share share = items.get(position);
        // The counts are blanked first, so a recycled row never keeps another share's numbers when
        // this share has no counts map or lacks one of the three reactions.
        holder.wowCount.setText("");
        holder.upVoteCount.setText("");
        holder.downVoteCount.setText("");
        if (share.getInteractionCounts() != null) {
            ShortCount upvote = share.getInteractionCounts().get(ReactionType.LIKE);
            ShortCount downVote = share.getInteractionCounts().get(ReactionType.DISLIKE);
            ShortCount wowCount = share.getInteractionCounts().get(ReactionType.WOW);
            if (wowCount != null)
                holder.wowCount.setText(wowCount.toString());
            if (upvote != null)
                holder.upVoteCount.setText(upvote.toString());
            if (downVote != null)
                holder.downVoteCount.setText(downVote.toString());
        }
        // Both branches set the visibility, so a recycled row never keeps the video marker from
        // the share it showed before.
        if (share.getMedia().getType() == ShotType.VIDEO_SHOT) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }
        ImageHelper.loadFirstThumbnailImage(share, holder.shotImage);

        holder.shotImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the pager the adapter's own items list, the tapped share's id, and the
                // sourceId fixed at construction.
                AppActions.openPostPager(host, items, share.getShareId(), sourceId);
            }
        });

    }

    @Override
    public MostBestShotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_most_best_shot, parent, false);
        return new MostBestShotViewHolder(view);
    }

    public class MostBestShotViewHolder extends RecyclerView.ViewHolder {
        ImageView shotImage;
        ImageView videoIcon;
        TextView wowCount;
        TextView upVoteCount;
        TextView downVoteCount;

        public MostBestShotViewHolder(View itemView) {
            super(itemView);
            shotImage = (ImageView) itemView.findViewById(R.id.ivShot);
            videoIcon = (ImageView) itemView.findViewById(R.id.ivVideoIcon);
            wowCount = (TextView) itemView.findViewById(R.id.textViewWowCount);
            upVoteCount = (TextView) itemView.findViewById(R.id.textViewUpVoteCount);
            downVoteCount = (TextView) itemView.findViewById(R.id.textViewDownVoteCount);
        }
    }

    @Override
    public void onViewRecycled(MostBestShotViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the drawable on recycle keeps the old thumbnail from showing while the next
        // share's image loads.
        holder.shotImage.setImageDrawable(null);
    }
}
