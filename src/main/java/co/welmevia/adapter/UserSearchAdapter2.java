/*
 * Lists user profiles found by a search, each row showing avatar, username, level badges, a heart
 * rating, wow and coin counts, friend tags and a message button. addItems merges new results
 * without repeating an id, setItems replaces the list, and buildIdRequest packs every loaded id
 * for a request. Row clicks open the profile, show tooltips for the coin total and rank, or start
 * a chat, while a heart tap stores the new interest score on the user and sends it through
 * ApiRequests.addFanScore.
 */
package co.welmevia.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.analytics.ViewName;
import co.welmevia.app.ChatActivity;
import co.welmevia.app.R;
import co.welmevia.customviews.HeartViewLayout;

import com.google.android.flexbox.FlexboxLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.util.ArrayList;
import java.util.List;

import app.actions.ApiRequests;
import app.actions.AppActions;
import app.model4.IdList;
import app.image.ImageHelper;
import app.model3.UserProfile;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.util.CoachMark;

public class UserSearchAdapter2 extends RecyclerView.Adapter<UserSearchAdapter2.UserViewHolder> {

    private List<UserProfile> items = new ArrayList<UserProfile>();
    private BaseActivity context;

    public UserSearchAdapter2(BaseActivity context, ViewName
            viewName) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An incoming user is appended only if no user already held has the same id; ids are compared
     * with equals, so each incoming id must be non-null. Because added users join the list being
     * searched, a repeat inside one batch is dropped too: ids [5, 7, 5] added to [7] leave [7, 5].
     */
    public void addItems(List<UserProfile> items) {
        if (this.items != null) {
            for (int i = 0; i < items.size(); i++) {
                boolean isDifferent = false;
                for (int j = 0; j < this.items.size(); j++) {
                    if (items.get(i).getId().equals(this.items.get(j).getId())) {
                        isDifferent = true;
                    }
                }
                if (!isDifferent) {
                    this.items.add(items.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setItems(List<UserProfile> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Ids are added in list order, one per loaded user; an empty list gives an IdList with an
     * empty id list.
     */
    public IdList buildIdRequest() {
        IdList request = new IdList();
        List<Long> ids = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ids.add(items.get(i).getId());
            }
        }
        request.setIds(ids);
        return request;
    }

    public void bindTags(UserViewHolder holder, UserProfile user) {
        List<String> tags = user.getFriendTags();
        // A null tag list hides the tag area; an empty one leaves it visible with no children.
        if (tags != null) {
            holder.tagsLayout.setVisibility(View.VISIBLE);
            int count = holder.tagsLayout.getChildCount();
            if (count > 0) {
                // Always removing child 0, count times, empties the layout, since the remaining
                // children shift down after each removal.
                for (int i = 0; i < count; i++) {
                    holder.tagsLayout.removeView(holder.tagsLayout.getChildAt(0));
                }
            }
            for (int i = 0; i < tags.size(); i++) {
                // Each tag gets a new styled TextView that carries the tag text both as its text
                // and as its view tag.
                TextView tv = new TextView(context);
                tv.setTextColor(Color.rgb(48, 69, 98));
                tv.setBackground(context.getResources().getDrawable(R.drawable.bg_corner_f3f7f8_12));
                tv.setTextSize(13);
                CalligraphyUtils.applyFontToTextView(context, tv, context.getResources().getString(R.string.font_roboto_medium));
                tv.setText(tags.get(i));
                tv.setTag(tags.get(i));
                holder.tagsLayout.addView(tv);
            }
        } else
            holder.tagsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final UserProfile member = items.get(position);

        ImageHelper.loadProfile(member, holder.avatar);
        // The user is stored under the view's own id as key, so the click handler reads whichever
        // user was bound last to this recycled view.
        holder.avatar.setTag(holder.avatar.getId(), member);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile user = (UserProfile)v.getTag(v.getId());
                AppActions.openUserProfile(user, context);
            }
        });

        holder.userName.setTag(holder.userName.getId(), member);
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile user = (UserProfile)v.getTag(v.getId());
                AppActions.openUserProfile(user, context);
            }
        });

        holder.userName.setText(member.getUsername());
        AppActions.bindLevelBadge(holder.shotModBadge, holder.welmeViaBadge, holder.levelBadge, holder.userLevel, member);
        // The stored interest, which must not be null here, is passed as one less: interest 3
        // passes 2, and interest 0 passes -1.
        int heartCount = (member.getInterest().intValue() - 1);

        holder.heartView.updateHearts(heartCount, 0, false, true);
        // This tag is read back in the heart listener to get the id sent with the new score.
        holder.heartView.setTag(member);
        holder.heartView.configure(HeartViewLayout.heartCount, context, new HeartViewLayout.HeartClickListener() {
            @Override
            public void onHeartClick(Integer heartIndex, Boolean isIncrease) {

                UserProfile tag = (UserProfile) holder.heartView.getTag();
                // Lowering the first heart maps to index -1, so the score becomes 0; otherwise the
                // score is the tapped index plus one, e.g. index 2 gives 3, which the next bind
                // passes again as 2.
                if (heartIndex == 0 && isIncrease == false)
                    heartIndex = -1;

                Integer score = heartIndex.intValue() + 1;
                member.setInterest(new Long(score));
                items.get(position).setInterest(new Long(score));

                // Sent with the id of the user taken from the view tag, after both the bound user
                // and the list entry hold the score.
                ApiRequests.addFanScore(tag.getId(), score);
            }
        }, true);
        holder.wowCount.setText("" + AppUtils.formatDecimalDefault(member.getWow()));
        holder.shotcoinCount.setText("" + AppUtils.formatDecimal(member.getTotalCoin()));


        holder.balanceInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tooltip shows the total formatted by formatPrice, anchored to the coin count
                // text.
                String amount = AppActions.formatPrice(member.getTotalCoin());
                CoachMark.showTextTooltip(holder.shotcoinCount.getContext(), holder.shotcoinCount, amount);
            }
        });

        holder.levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The level tooltip shows the user's rank converted to a string.
                String levelInfo = "" + member.getRank().toString();
                CoachMark.showTextTooltip(holder.levelLayout.getContext(), holder.levelLayout, levelInfo);
            }
        });
        bindTags(holder, member);
        // The button is made visible on each bind and carries the user as its tag, which the click
        // reads to open the chat.
        holder.sendMessageButton.setVisibility(View.VISIBLE);
        holder.sendMessageButton.setTag(member);
        holder.sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserProfile user = (UserProfile)holder.sendMessageButton.getTag();
                ChatActivity.startWithUser(context, user);
            }
        });
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_user_v2, parent, false);

        return new UserViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(UserViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the avatar keeps a reused row from showing the previous user's picture while
        // the new one loads.
        holder.avatar.setImageDrawable(null);

    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change whenever the list shifts.
        return position;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;

        TextView userName;
        TextView userLevel;
        ImageView sendMessageButton;
        ImageView shotModBadge;
        ImageView welmeViaBadge;
        ImageView levelBadge;
        HeartViewLayout heartView;
        TextView wowCount;
        TextView shotcoinCount;
        private LinearLayout levelLayout;
        private FlexboxLayout tagsLayout;
        private LinearLayout balanceInfoLayout;
        private UserViewHolder(View itemView) {
            super(itemView);


            avatar = itemView.findViewById(R.id.iv_profile);


            userName = itemView.findViewById(R.id.tvUserName);
            userLevel = itemView.findViewById(R.id.tvUserLevel);
            sendMessageButton = itemView.findViewById(R.id.imageviewSendMessage);
            this.shotModBadge = itemView.findViewById(R.id.imageViewShotMod);
            this.welmeViaBadge = itemView.findViewById(R.id.imageViewWhatsArounder);
            this.levelBadge = itemView.findViewById(R.id.imageViewLevel);
            this.heartView = itemView.findViewById(R.id.heartViewLayout);
            this.wowCount = itemView.findViewById(R.id.tvWowCount);
            this.shotcoinCount = itemView.findViewById(R.id.tvShotcoinCount);
            this.balanceInfoLayout = itemView.findViewById(R.id.balanceInfoLayout);
            this.levelLayout = itemView.findViewById(R.id.linearLayoutLevel);
            tagsLayout = itemView.findViewById(R.id.fbl_tags_tl);
        }
    }

}
