/*
 * Binds one user row in an interactions list: avatar, username and an unblock button, with the
 * time row hidden. bind takes the UserProfile at the given position and wires two click paths. The
 * unblock button opens a confirmation dialog, and the row itself opens that user's profile.
 * onRecycle clears the images so a reused row starts blank, and InteractionsAdapter.initInflater
 * inflates the layout and creates this holder.
 */
package co.welmevia.adapter.interactions;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.actions.ApiRequests;
import app.actions.AppActions;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.image.ImageHelper;
import app.model3.UserProfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class InteractionViewHolder extends InteractionsAdapter {

  CircleImageView avatar;

  TextView usernameText;

  TextView timeText;

  ImageView timeIcon;

  Button unblockButton;

  LinearLayout rootLayout;

  /**
   * Looks up each child view once per inflated row; the ids must exist in the item_interactions
   * layout, or findViewById leaves the field null.
   */
  public InteractionViewHolder(View itemView) {
    super(itemView);
    avatar = (CircleImageView) itemView.findViewById(R.id.iv_profile_likes);
    usernameText = (TextView) itemView.findViewById(R.id.tv_username_likes);
    timeText = (TextView) itemView.findViewById(R.id.tv_time_likes);
    timeIcon = (ImageView) itemView.findViewById(R.id.imageViewTimeIcon);
    unblockButton = (Button) itemView.findViewById(R.id.buttonUnBlocked);
    rootLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutRoot);
  }

  @Override public void bind(BaseChallengeViewHolder viewHolder, final List<UserProfile> items,
      final int adapterPosition) {
    super.bind(viewHolder, items, adapterPosition);
    // The user is captured at bind time, so both listeners below act on this profile until the
    // next bind replaces them.
    final UserProfile user = items.get(adapterPosition);
    ImageHelper.loadProfile(user, avatar);
    usernameText.setText(user.getUsername());
    // Rows here never show a time, so the time text and icon are hidden and the unblock button is
    // shown again on every bind.
    timeText.setVisibility(View.GONE);
    timeIcon.setVisibility(View.GONE);
    unblockButton.setVisibility(View.VISIBLE);

    unblockButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The confirmation dialog is shown only while the hosting activity exists and is not
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {

          getActivity().getHelper()
              .showOptionAlert(DialogManager.unBlockRequest,
                  getActivity().getString(R.string.warning),
                  getActivity().getString(R.string.unblock_text),
                  getActivity().getString(R.string.ok), getActivity().getString(R.string.cancel),
                  true, new ChoiceListener() {
                    // ApiRequests.unblockUser runs only after the user confirms; cancel does
                    // nothing.
                    @Override public void onContinue() {
                      ApiRequests.unblockUser(getActivity(), user.getId());
                    }

                    @Override public void onCancel() {
                    }
                  });
        }
      }
    });

    rootLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Tapping your own row does nothing; for anyone else the navigation is logged before the
        // profile opens.
        if (!user.isMe()) {
          Analytics.navigate(getActivity().getViewName(), ViewName.UserProfile);
          AppActions.openUserProfile(user, getActivity());
        }
      }
    });
  }

  @Override public void onRecycle() {
    super.onRecycle();
    avatar.setImageDrawable(null);
    timeIcon.setImageDrawable(null);
  }
}
