/*
 * Shows the Share entries that completed one challenge, each row binding a thumbnail, the author's
 * avatar and username, the prize and the rank. replaceItems swaps in a new list and refreshes.
 * setChallenge stores the challenge that a confirmed tap on any thumbnail opens, so it needs to be
 * set before rows are tapped. Tapping the profile area opens that author's profile, and
 * onViewRecycled clears both images so a reused row shows no stale picture.
 */
package co.welmevia.adapter;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.ProfileActivity;
import co.welmevia.app.R;

import java.util.ArrayList;
import java.util.List;

import app.actions.ChallengeManager;
import app.challenge.Challenge;
import app.image.ImageHelper;
import app.model2.Share;
import app.ui.base.BaseActivity;
import app.util.AppUtils;

public class ChallengeCompletedAdapter extends RecyclerView.Adapter<ChallengeCompletedAdapter.ChallengeViewHolder> {

    private List<Share> items;
    private BaseActivity context;
    /**
     * Shared by every row and read when a thumbnail tap is confirmed, not at bind time.
     */
    private Challenge challenge;

    public ChallengeCompletedAdapter(BaseActivity context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void replaceItems(List<Share> items) {
        clearItems();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView itself; replaceItems sends one notifyDataSetChanged after
     * refilling.
     */
    public void clearItems() {
        this.items.clear();
    }

    @Override
    public void onBindViewHolder(ChallengeViewHolder holder, int position) {

        Share model = items.get(position);

        // A new detector is built on each bind; it turns the thumbnail's raw touches into a
        // confirmed single tap that opens the challenge.
        final GestureDetector gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {

                super.onLongPress(e);

            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                ChallengeManager.openChallenge(context, challenge);
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {

                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });


        holder.shareIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gesture.onTouchEvent(event);
            }
        });


        if (model != null) {
            ImageHelper.loadFirstThumbnailImage(model, holder.shareIcon);
            ImageHelper.loadProfile(model.getUser(), holder.profileImage);
            // The name is cleared first so a recycled row whose share has no user does not keep
            // the previous username.
            holder.userName.setText(null);
            if (model.getUser() != null) {
                holder.userName.setText(model.getUser().getUsername());
            }

            holder.profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (model.getUser() != null) {
                        ProfileActivity.startWithUserId(context, model.getUser().getId());
                    }
                }
            });
        }
        // Prize and rank texts are reset before their optional set for the same reason; a share
        // with no rank shows an empty order label.
        holder.shotCoin.setText(null);
        holder.order.setText(null);
        if (model.getPrize() != null) {
            holder.shotCoin.setText(AppUtils.formatDecimal(model.getPrize()));
        }
        if (model.getRank() != null) {
            // Rank 3, for example, is shown as "#3".
            holder.order.setText("#" + items.get(position).getRank());
        }
    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_challenges_completed_item_image, parent, false);
        return new ChallengeViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(ChallengeViewHolder holder) {

        super.onViewRecycled(holder);
        // Dropping the drawables here keeps the old images off a reused row until its new loads
        // finish.
        holder.shareIcon.setImageDrawable(null);
        holder.profileImage.setImageDrawable(null);

    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    public class ChallengeViewHolder extends RecyclerView.ViewHolder {

        private ImageView shareIcon;
        private ImageView profileImage;
        private TextView shotCoin;
        private TextView userName;
        private TextView order;
        private LinearLayout profileLayout;

        public ChallengeViewHolder(View itemView) {
            super(itemView);
            shareIcon = itemView.findViewById(R.id.imageViewShare);
            RelativeLayout relativeLayoutRoot = itemView.findViewById(R.id.relativeLayoutRoot);
            profileImage = itemView.findViewById(R.id.ivProfile);
            shotCoin = itemView.findViewById(R.id.tvShotCoin);
            userName = itemView.findViewById(R.id.tvUserName);
            order = itemView.findViewById(R.id.tvOrder);
            profileLayout = itemView.findViewById(R.id.layoutProfile);
        }
    }
}
