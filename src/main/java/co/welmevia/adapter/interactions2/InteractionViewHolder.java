/*
 * Fills one interactions row from an Activity2 entry. It loads the user's avatar, shows the
 * username and the time from getPrettyTime, hides the unblock button, and makes a tap on the row
 * open that user's profile. InteractionsAdapter inflates the row layout and builds this holder.
 * The constructor looks each view up once, so bind and onRecycle only use the stored references.
 */
package co.welmevia.adapter.interactions2;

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
import app.model.user.Activity2;
import app.model.user.UserProfile;

import java.util.List;

public class InteractionViewHolder extends InteractionsAdapter {

    CircleImageView avatar;
    TextView username;
    TextView time;
    ImageView timeIcon;
    LinearLayout root;
    Button unblockButton;

    public InteractionViewHolder(View view) {
        super(view);
        avatar = (CircleImageView) view.findViewById(R.id.iv_profile_likes);
        username = (TextView) view.findViewById(R.id.tv_username_likes);
        time = (TextView) view.findViewById(R.id.tv_time_likes);
        timeIcon = (ImageView) view.findViewById(R.id.imageViewTimeIcon);
        unblockButton = (Button) view.findViewById(R.id.buttonUnBlocked);
        root = (LinearLayout) view.findViewById(R.id.linearLayoutRoot);
    }

    @Override
    public void bind(BaseChallengeViewHolder baseChallengeViewHolder, List<Activity2> data, int position) {
        super.bind(baseChallengeViewHolder, data, position);
        final Activity2 activity = data.get(position);
        final UserProfile user = activity.getUser();

        ImageHelper.loadProfile(user, avatar);
        username.setText(activity.getUser().getUsername());
        time.setText(activity.getPrettyTime());
        // Visibility is set on every bind, so a reused row always shows the time and its icon and
        // always hides the unblock button, whatever it showed before.
        time.setVisibility(View.VISIBLE);
        timeIcon.setVisibility(View.VISIBLE);
        unblockButton.setVisibility(View.GONE);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on your own entry does nothing. For any other user, the navigation is
                // logged to Analytics first, with the current view name as the source, and then
                // the profile opens.
                if (!user.isMe()) {
                    Analytics.navigate(getActivity().getViewName(), ViewName.UserProfile);
                    AppActions.openUserProfile(user, getActivity());
                }
            }
        });
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Clearing both images keeps a recycled row from showing the previous user's avatar until
        // the next load finishes.
        avatar.setImageDrawable(null);
        timeIcon.setImageDrawable(null);
    }
}
