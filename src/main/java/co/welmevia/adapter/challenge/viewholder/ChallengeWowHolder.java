/*
 * Shows one WOW challenge entry: the media preview, title and location, a report menu, and,
 * depending on the challenge status, either the author's profile and medal or the WOW vote button.
 * COMPLETED shows the profile and medal, PENDING hides both the profile and wow areas, and any
 * other status shows the wow button. Outside COMPLETED, the title, location and shot-type icon
 * stay hidden unless the share is owned, already wowed, or a wow is confirmed. wowListener
 * receives results from the ReactionHandler created in setupWowButton and updates the icon, the
 * time and the content. ChallengeVideoHolder extends this holder and reuses mediaImage.
 */
package co.welmevia.adapter.challenge.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;
import co.welmevia.app.ReportShotActivity;
import co.welmevia.application.WAApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import app.actions.AppActions;
import app.core.actions.MedalHelper;
import app.actions.ReactionHandler;
import app.actions.VoteViewBinder;
import app.challenge.ChallengeStatus;
import app.image.ImageHelper;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.WowState;
import app.model3.UserProfile;

import java.util.List;

/**
 * A viewholder for displaying a WOW type challenge
 */
public class ChallengeWowHolder extends ChallengeViewHolder {

    private ImageView menuButton;
    private ImageView shotTypeIcon;
    /**
     * Protected so that the video subclass can show and hide the preview around playback.
     */
    protected ImageView mediaImage;
    private TextView usernameText;
    private CircleImageView profileImage;
    private TextView locationText;
    private TextView titleText;
    private TextView timeText;
    private RelativeLayout wowLayout;
    private ImageView wowIcon;
    private ImageView wowAnimation;
    /**
     * Null until setupWowButton runs. Each bind in the voting state replaces this field and
     * wowSender together.
     */
    private ReactionHandler wowPresenter;
    private VoteViewBinder wowSender;
    private ImageView medalIcon;
    private TextView userTitleText;
    private TextView newUserText;
    private RelativeLayout profileLayout;
    private RelativeLayout titleWowLayout;

    /**
     * Create a new instance of this viewholder
     *
     * @param itemView the view for this item
     */
    public ChallengeWowHolder(View itemView) {
        super(itemView);

        menuButton = itemView.findViewById(R.id.iv_menu_md);
        shotTypeIcon = itemView.findViewById(R.id.imageViewShotType);
        mediaImage = itemView.findViewById(R.id.ivMedia);
        locationText = itemView.findViewById(R.id.textViewPrettyLocation);
        titleText = itemView.findViewById(R.id.textViewTitle);
        timeText = itemView.findViewById(R.id.textViewInteractPrettyTime);
        wowLayout = itemView.findViewById(R.id.relativeLayoutWOW);
        wowIcon = itemView.findViewById(R.id.ivWOW);
        wowAnimation = itemView.findViewById(R.id.ivWOWAnimation);
        medalIcon = itemView.findViewById(R.id.imageViewMedal);
        profileImage = itemView.findViewById(R.id.ivProfile);
        usernameText = itemView.findViewById(R.id.tvUsername);
        userTitleText = itemView.findViewById(R.id.tvUserTitle);
        newUserText = itemView.findViewById(R.id.tv_new_user);
        profileLayout = itemView.findViewById(R.id.relativeLayoutUserProfil);
        titleWowLayout = itemView.findViewById(R.id.relativeLayoutTitleWow);

    }

    /**
     * Bind the view for this share
     *
     * @param data     the current data for this adapter position
     * @param position the current position in the adapter we are trying to bind
     */
    @Override
    public void bind(BaseChallengeViewHolder holder, List<Share> data, int position) {
        super.bind(holder, data, position);
        final Share share = data.get(position);
        // Only the first media item is shown. An empty media list throws IndexOutOfBoundsException
        // here.
        final ShareMedia media = share.getMediaList().get(0);

        ImageHelper.loadPreviewImage(media, mediaImage);

        // The menu is shown only to verified users while the challenge is not COMPLETED. The share
        // is stored as the tag so that a click reports the share of the latest bind.
        if (AppActions.isVerifiedUser() && getAdapter().getChallenge().getStatus() != ChallengeStatus.COMPLETED) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setTag(data.get(position));
            menuButton.setOnClickListener(v -> {
                final Share share1 = (Share) menuButton.getTag();
                ReportShotActivity.startWithShot(getActivity(), share1, true);
            });
        } else {
            menuButton.setVisibility(View.GONE);
        }

        mediaImage.setVisibility(View.VISIBLE);
        // Text is always reset, so a recycled holder never keeps the location of an earlier share.
        if (share.getPoiSummary() != null) {
            locationText.setText(share.getPoiSummary().getName());
        } else {
            locationText.setText("");
        }
        // The animation starts hidden on every bind. onWowConfirmed pulses it and onCommentPosted
        // hides it again.
        wowAnimation.setVisibility(View.INVISIBLE);
        // Both title views get the trimmed text. For example, " Sunset " is shown as "Sunset". A
        // title made only of spaces still takes this branch and shows empty text.
        if (share.getTitle() != null && !share.getTitle().isEmpty()) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(share.getTitle().trim());

            //sets the title next to the user profile image
            userTitleText.setVisibility(View.VISIBLE);
            userTitleText.setText(share.getTitle().trim());
        } else {
            titleText.setVisibility(View.GONE);
            titleText.setText("");

            userTitleText.setVisibility(View.GONE);
            userTitleText.setText("");
        }

        // determine which parts to show depending on the status
        if (ChallengeStatus.COMPLETED == getAdapter().getChallenge().getStatus()) {
            // The profile is bound only for COMPLETED challenges, so getUser() is read only in
            // that state.
            bindUserProfile(share);
            bindMedal(share.getRank());
            profileLayout.setVisibility(View.VISIBLE);
            titleWowLayout.setVisibility(View.GONE);
        } else if (ChallengeStatus.PENDING == getAdapter().getChallenge().getStatus()) {
            medalIcon.setVisibility(View.GONE);
            profileLayout.setVisibility(View.GONE);
            titleWowLayout.setVisibility(View.GONE);
            // Hiding uses INVISIBLE, so the card keeps its size while the content is concealed.
            setContentVisible(false);
        } else {
            setupWowButton(share);
            medalIcon.setVisibility(View.GONE);
            profileLayout.setVisibility(View.GONE);
            titleWowLayout.setVisibility(View.VISIBLE);
            setContentVisible(false);
        }

        // Owned shares always show their content, overriding the hiding above.
        if (share.isOwned()) {
            setContentVisible(true);
        }

        // Runs last so that an existing wow can reveal content hidden by the status branch.
        bindWowState(share);
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Clearing both images stops a recycled holder from showing the previous share's pictures.
        profileImage.setImageDrawable(null);
        mediaImage.setImageDrawable(null);
    }

    /**
     * Set the content visible or hide it.
     *
     * @param visible True to show it, false otherwise
     */
    private void setContentVisible(final boolean visible) {
        // INVISIBLE keeps each view's space, so revealing the content does not shift the layout.
        titleText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        locationText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        shotTypeIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Configure the Wow button and animation to send out the vote.
     *
     * @param share The share associated
     */
    private void setupWowButton(final Share share) {
        // The badge is drawn from the share's current state before any click. The listener passed
        // in is this holder's wowListener.
        wowPresenter = new ReactionHandler(getChallengeContext(), wowListener, "-105739197");
        wowSender = new VoteViewBinder(getChallengeContext(), "-105739197");
        wowSender.updateBadge(share, wowIcon, null, null);

        wowLayout.setOnClickListener(v -> {
            // The purchase prompt appears only when AppActions.requireLogin returns true.
            if (AppActions.requireLogin(getChallengeContext())) {
                wowPresenter.promptWowPurchase(share);
            }
        });
    }

    /**
     * Bind the user profile information
     *
     * @param share The share associated with the profile
     */
    private void bindUserProfile(final Share share) {
        final UserProfile userProfile = share.getUser();

        // A null username shows empty text, so no stale name remains.
        if (userProfile.getUsername() != null) {
            usernameText.setText(userProfile.getUsername());
        } else {
            usernameText.setText("");
        }
        // The new-user label follows isNewbee() and is removed entirely otherwise.
        newUserText.setVisibility(userProfile.isNewbee() ? View.VISIBLE : View.GONE);

        ImageHelper.loadProfile(userProfile, profileImage);

        profileImage.setOnClickListener(v -> AppActions.openUserProfile(userProfile, getChallengeContext()));
    }

    /**
     * Bind the current state of the user Wow
     *
     * @param share The share that caused this
     */
    private void bindWowState(final Share share) {
        // Owned shares and logged-out users get neither the time nor the icon. Otherwise a WOW
        // state shows the pink icon, the interaction time and the content, and any other state
        // shows the white icon without a time.
        if (share.isOwned() || !AppActions.isLoggedIn(WAApplication.getAppInstance())) {
            timeText.setVisibility(View.GONE);
            wowIcon.setVisibility(View.GONE);
        } else {
            if (share.getWow() == WowState.WOW) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(share.getInteractPrettyTime());
                wowIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_wow_pink_128));
                setContentVisible(true);
            } else {
                timeText.setVisibility(View.GONE);
                wowIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_wow_white_128));
            }
            wowIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bind the medal for the rank of the share
     *
     * @param rank The rank of the user
     */
    private void bindMedal(final Integer rank) {
        // Ranks below 4, including 0 or negative values, go to MedalHelper. A null rank or a rank
        // of 4 or more hides the medal.
        if (rank == null || rank >= 4) {
            medalIcon.setImageDrawable(null);
            medalIcon.setVisibility(View.GONE);
        } else {
            medalIcon.setImageDrawable(getAdapter().getActivity().getResources().getDrawable(MedalHelper.getMedalDrawable(rank)));
            medalIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A listener for updating the UI state when the wow is triggered.
     */
    private ReactionHandler.ReactionListener wowListener = new ReactionHandler.ReactionListener() {
        // Only comment and wow confirmation change the view. The other callbacks are no-ops.
        @Override
        public void onVoteSaved(Share share) { }

        @Override
        public void onCommentPosted(Share share) {
            // After a comment the animation is hidden and the badge is refreshed from the share.
            wowSender.makeInvisible(wowAnimation);
            wowSender.updateBadge(share, wowIcon, null, null);
        }

        @Override
        public void onWowConfirmed(Share share) {
            // The same "now" text is written into the share, so a later bindWowState on this share
            // shows it as well.
            wowSender.pulse(wowAnimation);
            wowSender.updateBadge(share, wowIcon, null, null);

            wowIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_wow_pink_128));
            timeText.setText(getActivity().getResources().getString(R.string.now));
            timeText.setVisibility(View.VISIBLE);
            share.setInteractPrettyTime(getActivity().getResources().getString(R.string.now));
            wowIcon.setVisibility(View.VISIBLE);
            setContentVisible(true);
        }

        @Override
        public void onWowCancelled(Share share) { }

        @Override
        public void onLikeUpdated(Share share) { }

        @Override
        public void onDislikeUpdated(Share share) { }
    };

}
