/*
 * Binds one interaction row. It takes the user from either a LocationLog or a Follow, loads the
 * avatar and username, and shows the elapsed time with its icon. Tapping the row opens that user's
 * profile unless it is the current user, and recycling clears the avatar.
 */
package co.welmevia.adapter.base.interactions;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.actions.AppActions;
import app.image.ImageHelper;
import app.model.Follow;
import app.model.LocationLog;
import app.model3.UserProfile;

import java.util.List;

/**
 * Row for one Follow or LocationLog entry showing avatar, username and elapsed time. The unblock
 * button is always hidden in this list.
 */
public class InteractionsViewHolder extends InteractionsAdapter {

    CircleImageView avatar;
    TextView username;
    TextView time;
    ImageView timeIcon;
    Button unblockButton;
    LinearLayout rootLayout;

    public InteractionsViewHolder(View v) {
        super(v);
        avatar = (CircleImageView) v.findViewById(R.id.iv_profile_likes);
        username = (TextView) v.findViewById(R.id.tv_username_likes);
        time = (TextView) v.findViewById(R.id.tv_time_likes);
        timeIcon = (ImageView) v.findViewById(R.id.imageViewTimeIcon);
        unblockButton = (Button) v.findViewById(R.id.buttonUnBlocked);
        rootLayout = (LinearLayout) v.findViewById(R.id.linearLayoutRoot);
    }

    @Override
    public void bind(BaseChallengeViewHolder vHolder, List<Follow> list, int position) {
        super.bind(vHolder, list, position);
        // The list is typed as Follow but each entry is read as Object, so LocationLog entries are
        // handled too. An entry that is neither type fails the Follow cast.
        Object item = list.get(position);
        UserProfile user = item instanceof LocationLog ? ((LocationLog) item).getUser() : ((Follow) item).getUser();

        ImageHelper.loadProfile(user, avatar);
        username.setText(user.getUsername());


        // The time and its icon are made visible on every bind, so a reused row always shows them.
        time.setVisibility(View.VISIBLE);
        time.setText(item instanceof LocationLog ? ((LocationLog) item).getPrettyTime() : ((Follow) item).getPrettyTime());
        timeIcon.setVisibility(View.VISIBLE);

        unblockButton.setVisibility(View.GONE);

        // The listener captures the user from this bind, and the next bind replaces the listener.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own profile is not opened from the interactions list
                if (!user.isMe()){
                    // Logs the navigation from the current view name before the profile opens.
                    Analytics.navigate(getActivity().getViewName(),ViewName.UserProfile);
                    AppActions.openUserProfile(user, getActivity());
                }
            }
        });

    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        avatar.setImageDrawable(null);
    }
}
