/*
 * Shows a challenge's loaded shares as thumbnails followed by one placeholder row, a Share with no
 * id, which shows how many more shares exist and opens the challenge when tapped. addNewItems
 * merges new shares by id and prependItems replaces the list; both strip placeholders and append a
 * fresh one at the end. setChallenge and setRemainingCount need to be called before binding, since
 * taps and the placeholder count read them.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.AppActions;
import app.actions.ChallengeManager;
import app.challenge.Challenge;
import app.image.ImageHelper;
import app.model2.Share;
import app.ui.base.BaseActivity;
import co.welmevia.adapter.challenge.active.ActiveChallengeViewHolder;
import co.welmevia.app.R;
import co.welmevia.app.ShareQuickViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

    private BaseActivity session;
    private List<Share> items;
    /**
     * Total share count for the challenge; at its default of 0 the placeholder row hides itself.
     */
    int remainingCount = 0;
    Challenge challenge;


    public ShareAdapter(BaseActivity session) {
        this.session = session;
        this.items = new ArrayList<>();
    }

    public void addPlaceholder() {
        items.add(new Share());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addNewItems(List<Share> shares) {
        boolean exists = false;
        for (int i = 0; i < shares.size(); i++) {
            exists = false;
            for (int j = 0; j < items.size(); j++) {
                // Shares are matched by id, so an incoming share whose id is already listed is
                // skipped; the scan is quadratic in the two list sizes.
                if (shares.get(i).getShareId().equals(items.get(j).getShareId()))
                    exists = true;
            }

            if (!exists)
                items.add(shares.get(i));
        }

        // Drops the old placeholder before a new one is added, so exactly one placeholder ends the
        // list.
        removeEmptyItems();
        addPlaceholder();
        notifyDataSetChanged();
    }

    public void prependItems(List<Share> shares) {
        clearItems();

        // Reverse insertion at index 0 after the clear leaves the shares in the order given, e.g.
        // [a, b] becomes [b] and then [a, b].
        for (int i = shares.size() - 1; i >= 0; i--) {
            items.add(0, shares.get(i));
        }

        removeEmptyItems();
        addPlaceholder();
        notifyDataSetChanged();
    }


    public void clearItems() {
        this.items.clear();
    }

    public boolean isEmpty() {
        return items == null || (items != null && items.size() == 0);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {

        Share item = items.get(position);

        // Reset on every bind because holders are reused between real and placeholder rows.
        holder.shareImage.setBackground(session.getResources().getDrawable(R.color.color_f1f3f6));

        if (item.getShareId() != null) {

            holder.countText.setVisibility(View.GONE);
            holder.rootLayout.setVisibility(View.VISIBLE);

            ImageHelper.loadFirstThumbnailImage(item, holder.shareImage);

            holder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareQuickViewActivity.openShare(session, item, challenge, AppActions.isVerifiedUser());
                }
            });

        } else {

            // Placeholder rows drop any image click listener that a reused holder may still carry.
            holder.shareImage.setOnClickListener(null);

            // placeholder item shows how many shares are left beyond the loaded ones
            int count = remainingCount - items.size() + 1;

            // With remainingCount 10 and four shares plus the placeholder, count is 10 - 5 + 1 = 6
            // and the row reads + 6; a count of zero or less hides the whole row.
            if (count > 0) {

                holder.countText.setText("+ " + count);
                holder.countText.setVisibility(View.VISIBLE);
                holder.rootLayout.setVisibility(View.VISIBLE);

                holder.countText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChallengeManager.openChallenge(session, challenge);
                    }
                });

            } else {

                holder.rootLayout.setVisibility(View.GONE);

            }

        }

    }


    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_challenges_active_item_image, parent, false);

        return new ShareViewHolder(view);
    }


    @Override
    public void onViewRecycled(ShareViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the previous thumbnail so it is not shown while the next image loads.
        holder.shareImage.setImageDrawable(null);
    }

    public void removeEmptyItems() {
        if (items != null && items.size() > 0) {
            List<Integer> toBeRemove = new ArrayList<>();
            List<Share> validPlayList = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {

                if (items.get(i).getShareId() == null)
                    toBeRemove.add(i);
                else
                    validPlayList.add(items.get(i));
            }

            // Replaces the list with a new one holding only shares that have an id, which removes
            // every placeholder.
            items = validPlayList;
        }

    }

    /**
     * Neither this setter nor setRemainingCount notifies; the new value is used at the next bind.
     */
    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setRemainingCount(int remainingCount) {
        this.remainingCount = remainingCount;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setItemListener(ActiveChallengeViewHolder challengeViewHolder) {

    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {

        private ImageView shareImage;
        private TextView countText;
        private RelativeLayout rootLayout;

        public ShareViewHolder(View itemView) {
            super(itemView);
            shareImage = itemView.findViewById(R.id.imageViewShare);
            countText = itemView.findViewById(R.id.textViewRemainedShotCount);
            rootLayout = itemView.findViewById(R.id.relativeLayoutRoot);
        }
    }


}
