/*
 * Shows users in a RecyclerView in one of three modes fixed at construction. Selection mode
 * highlights chosen rows and keeps up to 5 user ids in an IdList. Hidden-actions mode shows plain
 * rows. Action mode lets updateButtons pick the controls (send message, add, requested,
 * accept/reject) from the friend's status. Button clicks go through FriendActions, whose success
 * callbacks update the Friend model, redraw the row if its holder still shows that friend, and
 * post EventBus events for the selection count or tab counts.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.AppActions;
import app.actions.FriendActions;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.image.ImageHelper;
import app.model.Friend;
import app.model.IdList;
import app.model3.FriendStatus;
import app.model3.UserProfile;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import co.welmevia.analytics.ViewName;
import co.welmevia.app.ChatActivity;
import co.welmevia.app.FriendsActivity;
import co.welmevia.app.R;
import co.welmevia.app.TabCountsEvent;

import com.andexert.library.RippleView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {

    /**
     * Backing list; the positions passed to the notify calls index into it.
     */
    private List<Friend> friends = new ArrayList<>();
    private BaseActivity activity;
    /**
     * When true, rows show a selection background instead of action buttons.
     */
    private boolean selectionMode;
    /**
     * When true, every action control is hidden and the username is not made clickable.
     */
    private boolean hideActions;
    /**
     * When true, a successful reject or cancel removes the row instead of redrawing it with Add
     * Friend.
     */
    private boolean removeOnDecline;
    /**
     * Ids of the selected users, capped at 5 by toggleSelection.
     */
    private IdList selection = new IdList();

    public FriendsAdapter(BaseActivity activity, boolean selectionMode, boolean hideActions, boolean removeOnDecline, ViewName name) {
        this.activity = activity;
        this.selectionMode = selectionMode;
        this.hideActions = hideActions;
        this.removeOnDecline = removeOnDecline;
        // Set here because toggleSelection and bindFriend read selection.ids directly.
        selection.ids = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Null or empty input is ignored. Only the appended range is notified; for example, 3 items
     * added to 10 gives notifyItemRangeInserted(10, 3).
     */
    public void appendItems(List<Friend> items) {
        if (items != null && items.size() > 0) {
            int preInsertoffset = friends.size();
            friends.addAll(items);

            notifyItemRangeInserted(preInsertoffset, items.size());
        }
    }

    /**
     * Walking the input backwards while inserting at index 0 leaves the list in the input's own
     * order. items must not be null.
     */
    public void replaceItems(List<Friend> items) {
        friends.clear();
        for (int x = items.size() - 1; x >= 0; x--) {
            Friend item = items.get(x);
            friends.add(0, item);
        }
        notifyDataSetChanged();
    }

    public IdList getSelection() {
        return selection;
    }

    public Friend getFriend(int position) {
        return friends.get(position);
    }

    public List<Friend> getItems() {
        return friends;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they stay valid only until the list changes.
        return position;
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        Friend item = friends.get(position);
        bindFriend(item, holder, position);
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onViewRecycled(FriendViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the avatar so a reused row does not keep showing the previous user's picture
        // while the new one loads.
        holder.avatar.setImageDrawable(null);
    }

    /**
     * Adds or removes the friend's user id in selection and sets the Friend's checked flag to
     * match. Adding is refused with the max_forward toast once 5 ids are held, so with 5 selected,
     * a sixth tap only shows the message. Each change that goes through posts a ShowHideEvent with
     * the new count.
     */
    public void toggleSelection(Friend friend) {
        if (!selection.ids.contains(friend.getUser().getId())) {
            if (getSelection().ids.size() < 5) {
                selection.ids.add(friend.getUser().getId());
                friend.setChecked(true);

                FriendsActivity.ShowHideEvent sheet = new FriendsActivity.ShowHideEvent();
                sheet.count = getSelection().ids.size();
                org.greenrobot.eventbus.EventBus.getDefault().post(sheet);
            } else {
                activity.getHelper().showLongToast(activity.getString(R.string.max_forward));
            }
        } else {
            selection.ids.remove(friend.getUser().getId());

            FriendsActivity.ShowHideEvent sheet = new FriendsActivity.ShowHideEvent();
            sheet.count = getSelection().ids.size();
            org.greenrobot.eventbus.EventBus.getDefault().post(sheet);

            friend.setChecked(false);
        }
    }

    private void bindFriend(Friend item, FriendViewHolder holder, int position) {
        UserProfile profile = item.getUser();

        // The friend is stored as a tag keyed by the avatar's own id, and the click handler reads
        // it back to open that user's profile.
        holder.avatar.setTag(holder.avatar.getId(), item);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Friend friend = (Friend) view.getTag(view.getId());
                AppActions.openUserProfile(friend.getUser(), activity);
            }
        });


        // The username opens the profile only in action mode.
        if (!selectionMode && !hideActions) {
            holder.usernameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppActions.openUserProfile(profile, activity);
                }
            });
        }

        ImageHelper.loadProfile(profile, holder.avatar);
        holder.usernameText.setText(profile.getUsername());

        // The full name is "first last" when both parts exist, and just the first name when the
        // last name is null. It is set to empty text when the first name is null, so a recycled
        // row never keeps an old name.
        if (profile.getFirstname() != null) {
            holder.fullNameText.setText(profile.getLastname() != null ? String.format("%s %s", profile.getFirstname(), profile.getLastname()) : profile.getFirstname());
        } else {
            holder.fullNameText.setText("");
        }

        // The coin total is hidden when the friend has none, and shown again when a reused row
        // binds a friend who has one.
        if (item.getTotalCoin() != null) {
            holder.coinsText.setVisibility(View.VISIBLE);
            holder.coinsText.setText(AppUtils.formatDecimal(item.getTotalCoin()));
        } else {
            holder.coinsText.setVisibility(View.GONE);
        }

        // Both non-action modes hide every action control, and hidden-actions mode returns right
        // after that.
        if (selectionMode || hideActions) {
            holder.sendMessageRipple.setVisibility(View.GONE);
            holder.addFriendRipple.setVisibility(View.GONE);
            holder.selectionCheck.setVisibility(View.GONE);
            holder.acceptRejectLayout.setVisibility(View.GONE);
            holder.requestedRipple.setVisibility(View.GONE);

            if (!selectionMode) return;

            // Restores the checked flag from the selection ids, so a row bound again after
            // scrolling keeps its highlight. This block only ever sets the flag to true.
            if (selection != null && selection.ids != null && selection.ids.size() > 0) {
                if (selection.ids.contains(item.getUser().getId())) {
                    item.setChecked(true);
                    friends.get(position).setChecked(true);
                }
            }

            // The background follows the checked flag: the selected drawable when checked, the
            // white one otherwise.
            int resourceId = item.isChecked() ? R.drawable.bg_corner_selected_10 : R.drawable.bg_corner_white_10;
            holder.itemLayout.setBackground(activity.getResources().getDrawable(resourceId));

        } else {

            // selectionMode is already false in this else branch, so this block always runs.
            if (!selectionMode) {
                // Sets the controls for the current status first; the check for the user's own row
                // below may then hide the add button again.
                updateButtons(item, holder);

                // A user's own row never offers Add Friend.
                if (profile.isMe()) {
                    holder.addFriendRipple.setVisibility(View.GONE);
                }

                //Send Message
                Button sendMessageButton = holder.sendMessageButton;
                sendMessageButton.setText(activity.getResources().getString(R.string.send_message));
                // Each button carries the bound friend as its tag, and its click handler reads the
                // friend from the clicked view.
                sendMessageButton.setTag(item);
                sendMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Friend i = (Friend) v.getTag();
                        ChatActivity.startWithUser(activity, i.getUser());
                    }
                });

                //Add Friend
                Button addFriendButton = holder.addFriendButton;
                addFriendButton.setText(activity.getResources().getString(R.string.add_friend));
                addFriendButton.setTag(item);
                addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Friend i = (Friend) v.getTag();
                        sendFriendRequest(i, holder);
                    }
                });

                //Accept
                Button acceptButton = holder.acceptButton;
                acceptButton.setText(activity.getResources().getString(R.string.accept));
                acceptButton.setTag(item);
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Friend i = (Friend) v.getTag();
                        acceptFriendRequest(i, holder);
                    }
                });

                //Reject
                Button rejectButton = holder.rejectButton;
                rejectButton.setText(activity.getResources().getString(R.string.reject));
                rejectButton.setTag(item);
                rejectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Friend i = (Friend) v.getTag();
                        rejectFriendRequest(i, holder);
                    }
                });

                //Requested
                Button requestedButton = holder.requestedButton;
                requestedButton.setText(activity.getResources().getString(R.string.requested));
                requestedButton.setTag(item);
                requestedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Friend i = (Friend) v.getTag();
                        cancelFriendRequest(i, holder);
                    }
                });


            }
        }
    }

    /**
     * Asks for confirmation, and on OK reuses rejectFriendRequest. Cancelling an outgoing request
     * therefore makes the same removeFriend call and follows the same removeOnDecline rule.
     */
    private void cancelFriendRequest(Friend friend, FriendViewHolder holder) {
        activity.getHelper().showOptionAlert(DialogManager.cancelRequest, activity.getString(R.string.cancel_requested),
                activity.getString(R.string.cancel_requested_body), activity.getString(R.string.ok),
                activity.getString(R.string.cancel), true, new ChoiceListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onContinue() {
                        rejectFriendRequest(friend, holder);
                    }
                });
    }

    /**
     * On success the friend is marked WAITING with this user as the requester, which makes
     * updateButtons show the Requested control. An error leaves the row as it was.
     */
    private void sendFriendRequest(Friend friend, FriendViewHolder holder) {
        FriendActions actions = new FriendActions(activity);
        actions.setFriendRequestListener(new FriendActions.FriendRequestListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {
                friend.setFriendStatus(FriendStatus.WAITING);
                friend.setRequester(true);
                // While the request was in flight, the holder may have been rebound to another
                // friend. The tag check skips redrawing a row that now shows someone else.
                if (holder.addFriendButton.getTag() == friend) updateButtons(friend, holder);
            }

            @Override
            public void onStart() {
            }
        });
        actions.sendFriendRequest(friend.getUser().getId());
    }

    /**
     * Calls removeFriend. On success it sets the status to NONE, then either drops the row or
     * redraws it with Add Friend, and finally posts a TabCountsEvent.
     */
    private void rejectFriendRequest(Friend friend, FriendViewHolder holder) {
        FriendActions actions = new FriendActions(activity);
        actions.setFollowListener(new FriendActions.FollowListener() {
            @Override
            public void onSuccess() {
                friend.setFriendStatus(FriendStatus.NONE);
                friend.setRequester(false);
                if (removeOnDecline) {
                    friends.remove(friend);
                    // The whole list is refreshed because the removed row's index is not tracked
                    // here.
                    notifyDataSetChanged();
                } else {
                    friend.setFriendStatus(FriendStatus.NONE);
                    friend.setRequester(false);
                    if (holder.addFriendButton.getTag() == friend) updateButtons(friend, holder);
                }
                onCountsChanged();
            }

            @Override
            public void onError() {
            }

            @Override
            public void onStart() {
            }

            public void onCountsChanged() {
                TabCountsEvent event = new TabCountsEvent();
                event.selectedTab = event.tabMapValue;
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });
        actions.removeFriend(friend.getUser().getId());
    }

    /**
     * On success the friend becomes FRIEND, which makes updateButtons show Send Message, and a
     * TabCountsEvent is posted so the tab counts can change.
     */
    private void acceptFriendRequest(Friend friend, FriendViewHolder holder) {
        FriendActions actions = new FriendActions(activity);
        actions.setFriendListener(new FriendActions.FriendListener() {
            @Override
            public void onSuccess() {
                friend.setFriendStatus(FriendStatus.FRIEND);
                if (holder.addFriendButton.getTag() == friend) updateButtons(friend, holder);
                onCountsChanged();
            }

            @Override
            public void onStart() {
            }

            public void onCountsChanged() {
                TabCountsEvent event = new TabCountsEvent();
                event.selectedTab = event.tabMapValue;
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }

            @Override
            public void onError() {
            }
        });
        actions.acceptFriend(friend.getUser().getId());
    }

    /**
     * Chooses controls from the friend's status. WAITING shows Requested if this user sent the
     * request, and Accept/Reject otherwise. FRIEND shows Send Message and the check icon, and any
     * other status shows Add Friend. Every branch sets all five controls, so a recycled row keeps
     * nothing from its last status.
     */
    private void updateButtons(Friend friend, FriendViewHolder holder) {
        if (friend.getFriendStatus() == FriendStatus.WAITING) {
            if (friend.getRequester()) {
                holder.requestedRipple.setVisibility(View.VISIBLE);
                holder.addFriendRipple.setVisibility(View.GONE);
                holder.sendMessageRipple.setVisibility(View.GONE);
                holder.acceptRejectLayout.setVisibility(View.GONE);
            } else {
                holder.requestedRipple.setVisibility(View.GONE);
                holder.addFriendRipple.setVisibility(View.GONE);
                holder.sendMessageRipple.setVisibility(View.GONE);
                holder.acceptRejectLayout.setVisibility(View.VISIBLE);
            }
            holder.selectionCheck.setVisibility(View.GONE);
        } else if (friend.getFriendStatus() == FriendStatus.FRIEND) {
            holder.selectionCheck.setVisibility(View.VISIBLE);
            holder.sendMessageRipple.setVisibility(View.VISIBLE);
            holder.addFriendRipple.setVisibility(View.GONE);
            holder.requestedRipple.setVisibility(View.GONE);
            holder.acceptRejectLayout.setVisibility(View.GONE);
        } else {
            holder.addFriendRipple.setVisibility(View.VISIBLE);
            holder.sendMessageRipple.setVisibility(View.GONE);
            holder.selectionCheck.setVisibility(View.GONE);
            holder.requestedRipple.setVisibility(View.GONE);
            holder.acceptRejectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the view references, looked up once for each inflated item_friends row.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder {

        TextView usernameText;
        TextView fullNameText;
        TextView coinsText;
        CircleImageView avatar;
        ImageView selectionCheck;
        LinearLayout itemLayout;
        LinearLayout acceptRejectLayout;
        Button acceptButton;
        Button rejectButton;
        RippleView addFriendRipple;
        Button addFriendButton;
        RippleView sendMessageRipple;
        Button sendMessageButton;
        RippleView requestedRipple;
        Button requestedButton;
        LinearLayout usernameLayout;

        public FriendViewHolder(View itemView) {
            super(itemView);
            selectionCheck = (ImageView) itemView.findViewById(R.id.iv_friends_check);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.rl_item_friends);
            acceptRejectLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutAcceptReject);
            acceptButton = (Button) itemView.findViewById(R.id.buttonAcceptFriends);
            rejectButton = (Button) itemView.findViewById(R.id.buttonRejectFriends);
            addFriendRipple = (RippleView) itemView.findViewById(R.id.rippleViewAddFriends);
            addFriendButton = (Button) itemView.findViewById(R.id.btnAddFriends);
            sendMessageRipple = (RippleView) itemView.findViewById(R.id.rippleViewSendMessage);
            sendMessageButton = (Button) itemView.findViewById(R.id.btnSendMessage);
            requestedRipple = (RippleView) itemView.findViewById(R.id.rippleViewRequested);
            requestedButton = (Button) itemView.findViewById(R.id.btnRequested);
            fullNameText = (TextView) itemView.findViewById(R.id.textViewUserFullName);
            usernameText = (TextView) itemView.findViewById(R.id.tv_username_friend);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_friends);
            coinsText = (TextView) itemView.findViewById(R.id.textViewTotalCoin);
            usernameLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutUsername);
        }
    }
}
