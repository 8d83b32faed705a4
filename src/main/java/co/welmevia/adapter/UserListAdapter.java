/*
 * Shows UserProfile rows with avatar, username, full name and a friend-request button that is
 * visible only while the friend status is NONE. setUsers replaces the list, while addUsers appends
 * only users whose id is not already present. Tapping the avatar opens the profile. Tapping the
 * button sends a request through FriendActions, and success marks the user WAITING and hides the
 * button.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.analytics.ViewName;
import co.welmevia.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.BaseActivity;
import app.actions.AppActions;
import app.actions.FriendActions;
import app.image.ImageHelper;
import app.model3.FriendStatus;
import app.model3.UserProfile;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    private BaseActivity activity;
    private List<UserProfile> users = new ArrayList<>();
    public UserListAdapter(BaseActivity activity, ViewName viewName) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return this.users.size();

    }

    /**
     * Each incoming user is compared by id with every user already in the list, including ones
     * added earlier in this call. Existing 1, 2 with incoming 2, 3, 3 gives 1, 2, 3. The cost
     * grows with the product of both sizes.
     */
    public void addUsers(List<UserProfile> items) {
        if (this.users != null) {

                boolean inArray = false;
                for (int j = 0; j < items.size(); j++) {

                    for (int i = 0; i < users.size(); i++) {
                        if (items.get(j).getId().equals(users.get(i).getId())) {
                            inArray = true;
                        }
                    }
                    if (!inArray) {
                        users.add(items.get(j));
                    }
                    // Reset so the next incoming user is judged on its own.
                    inArray=false;
                }


            notifyDataSetChanged();
        }
    }

    /**
     * Copies the elements into this adapter's list. items must not be null.
     */
    public void setUsers(List<UserProfile> items) {
        users.clear();
        users.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {
        final UserProfile user = users.get(position);
        ImageHelper.loadProfile(user, holder.avatar);

        // Stored under the view's id as key, so the plain view tag stays free. The click reads the
        // user back from this tag.
        holder.avatar.setTag(holder.avatar.getId(), user);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfile user = (UserProfile) view.getTag(view.getId());
                AppActions.openUserProfile(user, activity);
            }
        });
        holder.username.setText(user.getUsername());
        // Joins the name parts that are present. Ann and Lee give "Ann Lee", Ann alone gives "Ann
        // " with a trailing space, and neither gives an empty string.
        String name = "";
        if (user.getFirstname() != null) {
            name += user.getFirstname() + " ";

        }
        if (user.getLastname() != null) {
            name += user.getLastname();

        }
        holder.fullName.setText(name);

        // getFriendStatus() must not be null here.
        holder.sendRequestButton.setVisibility(user.getFriendStatus().getStatus() == FriendStatus.NONE ? View.VISIBLE : View.GONE);
        holder.sendRequestButton.setTag(user);
        holder.sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfile user = (UserProfile) view.getTag();

                requestFriend(user, holder);
            }
        });
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_users, parent, false);
        return new UserViewHolder(v);
    }

    @Override
    public void onViewRecycled(UserViewHolder holder) {
        super.onViewRecycled(holder);
        // A reused row starts without the previous avatar.
        holder.avatar.setImageDrawable(null);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void requestFriend(final UserProfile user, final UserViewHolder holder) {
        // A new FriendActions is made for each tap, with the listener set before the request is
        // sent.
        FriendActions friendActions = new FriendActions(activity);

        friendActions.setFriendRequestListener(new FriendActions.FriendRequestListener() {
            @Override
            public void onSuccess() {
                // On success the status becomes WAITING, which hides the button. Start and error
                // leave it unchanged.
                user.getFriendStatus().setStatus(FriendStatus.WAITING);
                holder.sendRequestButton.setVisibility(user.getFriendStatus().getStatus() == FriendStatus.NONE ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onStart() {
            }
        });
        friendActions.sendFriendRequest(user.getId());
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView fullName;
        TextView username;
        TextView sendRequestButton;

        private UserViewHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.iv_user_iu);

            fullName = v.findViewById(R.id.textViewUserFullName);
            username = v.findViewById(R.id.tv_username_friend);
            sendRequestButton = v.findViewById(R.id.tv_send_fr_iu);

        }
    }

}
