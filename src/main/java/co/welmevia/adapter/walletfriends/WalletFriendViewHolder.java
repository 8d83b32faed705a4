/*
 * Binds one Referral into a wallet friend row and opens the invitee's profile on tap. The handle,
 * level and avatar all come from referral.getInvitee(); only the earned amount is read from the
 * referral itself. The tap handler captures the referral from the same bind call. onRecycle clears
 * the avatar so a reused row does not keep the old picture.
 */
package co.welmevia.adapter.walletfriends;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.actions.AppActions;
import app.image.ImageHelper;
import app.util.AppUtils;
import app.wallet.referral.Referral;

import java.util.List;

public class WalletFriendViewHolder extends WalletFriendsAdapter {
    RelativeLayout friendLayout;
    TextView usernameText;
    TextView levelText;
    TextView xpText;
    CircleImageView avatar;

    public WalletFriendViewHolder(View view) {
        super(view);
        friendLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutFriend);
        usernameText = (TextView) view.findViewById(R.id.textViewUsername);
        levelText = (TextView) view.findViewById(R.id.textViewLevel);
        xpText = (TextView) view.findViewById(R.id.textViewXpFromFriend);
        avatar = (CircleImageView) view.findViewById(R.id.friend_profile);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Referral> items, int position) {
        super.bind(holder, items, position);

        final Referral referral = items.get(position);

        usernameText.setText("@" + referral.getInvitee().getHandle());
        // The level's intValue goes through AppUtils.toRomanNumeral and is placed after the
        // localized level string and a space.
        levelText.setText(getActivity().getString(R.string.level) + " " + AppUtils.toRomanNumeral(referral.getInvitee().getLevel().intValue()));
        // The amount is shown through its own toString, with no call to AppUtils.formatDecimal.
        xpText.setText(referral.getAmount().toString());
        ImageHelper.loadProfile(referral.getInvitee(), avatar);

        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without an activity the tap does nothing, since openUserProfile is given
                // getActivity().
                if (getActivity() == null
                        || referral == null) return;

                AppActions.openUserProfile(referral.getInvitee(), getActivity());
            }
        });
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Clearing the image before reuse stops the previous invitee's avatar from showing while
        // the next one loads.
        avatar.setImageDrawable(null);
    }
}
