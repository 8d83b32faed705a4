/*
 * Binds one UserProfile into a recent-wowers row. The row shows the username with an "@" prefix
 * and the profile image loaded by ImageHelper, and a tap opens that user's profile. The
 * constructor looks up the view references once, and each bind captures the user for the tap
 * handler.
 */
package co.welmevia.adapter.recentwowers;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.actions.AppActions;
import app.image.ImageHelper;
import app.model3.UserProfile;

import java.util.List;

public class RecentWowerViewHolder extends RecentWowersAdapter {
    RelativeLayout friendLayout;
    TextView usernameText;
    CircleImageView avatar;

    public RecentWowerViewHolder(View view) {
        super(view);
        friendLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutFriend);
        usernameText = (TextView) view.findViewById(R.id.textViewUsername);
        avatar = (CircleImageView) view.findViewById(R.id.friend_profile);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<UserProfile> items, int position) {
        super.bind(holder, items, position);

        final UserProfile user = items.get(position);

        // A username of abc is shown as @abc.
        usernameText.setText("@" + user.getUsername());
        ImageHelper.loadProfile(user, avatar);

        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tap is dropped when the holder has no activity at click time, because
                // openUserProfile needs getActivity().
                if (getActivity() == null
                        || user == null) return;

                AppActions.openUserProfile(user, getActivity());
            }
        });
    }
}
