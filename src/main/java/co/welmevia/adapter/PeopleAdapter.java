/*
 * Backs a list of notifications about follow and friend requests and lets the screen accept or
 * reject them in place. followingList is read from PrefsStore once, at construction, and returned
 * by getFollowingList. The follow methods call the service inherited from BaseListAdapter. When
 * the response succeeds, they either mark the follow as FOLLOWING or remove the notification from
 * the items list, then redraw every row. The deprecated friend methods do the same through
 * FriendActions listeners.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.base.notification.NotificationAdapter;
import co.welmevia.application.WAApplication;
import app.actions.FriendActions;
import app.api.ResponseCallback;
import app.model.notification.FriendRequest2;
import app.model.notification.Notification2;
import app.model.notification.NotificationKeyword;
import app.ui.base.BaseActivity;
import app.model2.Follow;
import app.model3.FollowStatus;
import app.model3.FriendStatus;
import app.model3.UserProfile;
import app.util.PrefsStore;

import java.util.List;

import retrofit2.Response;

/**
 * A list of Notification2 rows. Every row uses view type 1, and base.notification.NotificationAdapter builds
 * the holders.
 */
public class PeopleAdapter extends BaseListAdapter<Notification2> {

    private List<NotificationKeyword> followingList;

    public PeopleAdapter(BaseActivity activity) {
        super(activity);
        // Fetched only here, when the adapter is constructed.
        followingList = PrefsStore.getNotificationKeywords(WAApplication.getAppInstance());
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only onSuccess is overridden, so the row changes only after a successful response. The same
     * Follow object is updated and then set back on the notification.
     */
    public void acceptFollowRequest(final Notification2 notification) {
        final Follow follow = notification.getFollow();
        getService().acceptFollow(follow.getFollowId()).enqueue(new ResponseCallback<Void>(getActivity()) {
            @Override
            public void onSuccess(Response<Void> response) {
                follow.setFollowStatus(FollowStatus.FOLLOWING);
                notification.setFollow(follow);
                // Redraws every row, because the notification's position is never looked up.
                notifyDataSetChanged();
            }
        });
    }

    @Deprecated
    public void acceptFriendRequest(final Notification2 notification) {
        final FriendRequest2 friendship = notification.getFriendship();

        FriendActions friendActions = new FriendActions(getActivity());
        friendActions.setFriendListener(new FriendActions.FriendListener() {
            @Override
            public void onSuccess() {
                friendship.setFriendStatus(FriendStatus.FRIEND);
                notification.setFriendship(friendship);
                notifyDataSetChanged();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onStart() {

            }
        });
        // The accept request goes out for the id of the user attached to the friendship. onError
        // and onStart are empty, so only a success changes the row.
        friendActions.acceptFriend(friendship.getUser().getId());
    }

    public List<NotificationKeyword> getFollowingList() {
        return followingList;
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The import makes this name refer to base.notification.NotificationAdapter, not the
        // NotificationAdapter class in this package. A single-type import shadows a type of the
        // same name in the same package.
        return new NotificationAdapter(parent).createViewHolder(parent, viewType);
    }

    public void rejectFollowRequest(final Notification2 notification) {
        Long followId = notification.getFollow().getFollowId();
        getService().rejectFollow(followId).enqueue(new ResponseCallback<Void>(getActivity()) {
            @Override
            public void onSuccess(Response<Void> response) {
                // List.remove(Object) finds the notification by equals, so the notification object
                // must match an entry held in getItems().
                getItems().remove(notification);
                notifyDataSetChanged();
            }
        });
    }

    @Deprecated
    public void rejectFriendRequest(final Notification2 notification) {
        // The first entry of getUsers() is cast to UserProfile, so the list needs at least one
        // entry, and that entry must be a UserProfile. Success here is reported through the follow
        // listener, and the call made is removeFriend.
        Long userId = ((UserProfile) notification.getUsers().get(0)).getId();

        FriendActions friendActions = new FriendActions(getActivity());

        friendActions.setFollowListener(new FriendActions.FollowListener() {
            @Override
            public void onSuccess() {
                getItems().remove(notification);
                notifyDataSetChanged();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onStart() {

            }
        });

        friendActions.removeFriend(userId);

    }
}
