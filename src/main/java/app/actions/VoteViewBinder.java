/*
 * Binds a share's vote and badge state onto timeline views. It picks like and dislike icons,
 * colours and fonts from the share's current interaction, fills in the counts, toggles the badge
 * or the made-by label, and can pulse an icon. Every resource lookup goes through the host
 * navigator and is skipped when the host is null or inactive, so calls made after the screen has
 * gone leave the views untouched. The shot URL given at construction is shared by the badge check
 * and the voting-disabled check, which both test it with TimelineTags.
 */
package app.actions;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import app.challenge.Challenge;
import app.challenge.ChallengeStatus;
import app.model2.ReactionType;
import app.model2.Share;
import app.model2.WowState;
import app.ui.base.Navigator;
import app.util.AppUtils;
import app.util.TimelineTags;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

public class VoteViewBinder {

    private Navigator host;
    /**
     * Replaced on every pulse call, so only the most recent animation is held.
     */
    private Animation pulseAnimation;
    private String shotUrl;

    public VoteViewBinder(Navigator host, String shotUrl) {
        this.host = host;
        this.shotUrl = shotUrl;
    }

    /**
     * A missing challenge or a missing status counts as open, so shares outside any challenge
     * pass. Only statuses other than OPEN, CLOSED_FOR_NEW_SHOTS and COMPLETED return false.
     */
    private boolean isOpenOrCompleted(Challenge challenge) {
        return challenge == null ||
                challenge.getStatus() == null ||
                challenge.getStatus() == ChallengeStatus.OPEN ||
                challenge.getStatus() == ChallengeStatus.CLOSED_FOR_NEW_SHOTS ||
                challenge.getStatus() == ChallengeStatus.COMPLETED;
    }

    /**
     * Sets the icon drawable, text colour and font for one button and count pair, with the font
     * path read from a string resource and applied through Calligraphy. When the host is gone it
     * does nothing, and the previous styling stays.
     */
    private void styleVoteButton(ImageView view, TextView textView, int drawId, int colorId,
            int strId) {
        if (host != null && host.isActive()) {

            view.setImageDrawable(ResourcesCompat.getDrawable(host.getResources(), drawId, null));
            textView.setTextColor(host.getResources().getColor(colorId));
            CalligraphyUtils.applyFontToTextView(host.getContext(), textView, host.getResources().getString(strId));
        }
    }

    /**
     * Leaves both texts unchanged when the share has no count map. Otherwise each count's toString
     * goes straight to its view, so a LIKE entry of 12 shows as "12".
     */
    private void setVoteCounts(Share share, TextView likes, TextView dislikes) {
        if (share.getInteractionCounts() != null) {
            String likeCount = share.getInteractionCounts().get(ReactionType.LIKE).toString();
            String dislikeCount = share.getInteractionCounts().get(ReactionType.DISLIKE).toString();
            dislikes.setText(dislikeCount);
            likes.setText(likeCount);
        }
    }

    /**
     * Every condition must hold: not already WOW, not owned, profile complete, wowable, logged in,
     * a valid tag, and the challenge open, completed or absent. Any single false hides the badge.
     */
    private boolean shouldShowBadge(Share share, String shotUrl) {
        boolean validTag = TimelineTags.isValid(shotUrl);

        boolean wowableAndWowMode =
                WowState.WOW != share.getWow()
                        && !share.isOwned()
                        && AppActions.isProfileComplete()
                        && share.isWowable()
                        && AppActions.isLoggedIn(WAApplication.getAppInstance())
                        && validTag
                        && isOpenOrCompleted(share.getChallenge());

        return wowableAndWowMode;
    }

    public void makeInvisible(ImageView view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns getWowMadeSc formatted by AppUtils.formatDecimalDefault. The result is the value
     * shown after the badge icon in showMadeBy and showIconText.
     */
    public String formatDate(Share share) {
        return AppUtils.formatDecimalDefault(share.getWowMadeSc());
    }

    /**
     * The selected side gets its selected icon, the highlight colour and the semibold font. The
     * other side gets the plain icon, the selected_tab colour and the medium font, and with no
     * interaction both sides are plain.
     */
    public void updateVoteButtons(Share share, ImageView upIco, ImageView downIco, TextView litres, TextView nomNoms) {
        if (share.getInteraction() != null && share.getInteraction().equals(ReactionType.LIKE)) {
            styleVoteButton(upIco, litres, R.drawable.ic_up_selected,
                    R.color.timeline_like_dislike_comment_count_isliked,
                    R.string.font_sfuitext_semibold);
            styleVoteButton(downIco, nomNoms, R.drawable.ic_down, R.color.selected_tab,
                    R.string.font_sfuitext_medium);
        } else if (share.getInteraction() != null && share.getInteraction().equals(ReactionType.DISLIKE)) {
            styleVoteButton(downIco, nomNoms, R.drawable.ic_down_selected,
                    R.color.timeline_like_dislike_comment_count_isliked, R.string.font_sfuitext_semibold);
            styleVoteButton(upIco, litres, R.drawable.ic_up, R.color.selected_tab,
                    R.string.font_sfuitext_medium);
        } else {
            styleVoteButton(downIco, nomNoms, R.drawable.ic_down, R.color.selected_tab,
                    R.string.font_sfuitext_medium);
            styleVoteButton(upIco, litres, R.drawable.ic_up, R.color.selected_tab,
                    R.string.font_sfuitext_medium);
        }
        // Runs even when styling was skipped for an inactive host, because it only touches the
        // text views.
        setVoteCounts(share, litres, nomNoms);
    }

    /**
     * Uses the same three-way branch as updateVoteButtons, but with the media-detail drawables. It
     * switches to their new-design variants when showNewDesign is true and colours the unselected
     * side white.
     */
    public void updateVoteButtonsWithDesign(Share share, ImageView upIco, ImageView downIco, TextView litres,
            TextView nomNoms, boolean showNewDesign) {
        if (share.getInteraction() != null && share.getInteraction().equals(ReactionType.LIKE)) {
            int upResId = showNewDesign ? R.drawable.ic_media_detail_up_selected_new_design :
                    R.drawable.ic_media_detail_up_selected;
            int downResId = showNewDesign ? R.drawable.ic_media_detail_down_new_design :
                    R.drawable.ic_media_detail_down;
            styleVoteButton(upIco, litres, upResId, R.color.timeline_like_dislike_comment_count_isliked,
                    R.string.font_sfuitext_semibold);
            styleVoteButton(downIco, nomNoms, downResId, R.color.white,
                    R.string.font_sfuitext_medium);
        } else if (share.getInteraction() != null && share.getInteraction().equals(ReactionType.DISLIKE)) {
            int upResId = showNewDesign ? R.drawable.ic_media_detail_up_new_design :
                    R.drawable.ic_media_detail_up;
            int downResId = showNewDesign ? R.drawable.ic_media_detail_down_selected_new_design :
                    R.drawable.ic_media_detail_down_selected;
            styleVoteButton(upIco, litres, upResId, R.color.white,
                    R.string.font_sfuitext_medium);
            styleVoteButton(downIco, nomNoms, downResId,
                    R.color.timeline_like_dislike_comment_count_isliked, R.string.font_sfuitext_semibold);
        } else {
            int downResId = showNewDesign ? R.drawable.ic_media_detail_down_new_design : R.drawable.ic_media_detail_down;
            int upResId = showNewDesign ? R.drawable.ic_media_detail_up_new_design : R.drawable.ic_media_detail_up;
            styleVoteButton(upIco, litres, upResId, R.color.white,
                    R.string.font_sfuitext_medium);
            styleVoteButton(downIco, nomNoms, downResId, R.color.white,
                    R.string.font_sfuitext_medium);
        }
        setVoteCounts(share, litres, nomNoms);
    }

    /**
     * Shows either the badge image or the made-by text, never both. wowUpText and profileBadge may
     * be null, and the profile badge depends only on whether the profile is complete, not on the
     * share.
     */
    public void updateBadge(Share share, ImageView wowUpBadge, TextView wowUpText, ImageView profileBadge) {
        if (shouldShowBadge(share, shotUrl)) {
            wowUpBadge.setVisibility(View.VISIBLE);
            if (wowUpText != null) {
                wowUpText.setVisibility(View.GONE);
            }
        } else {
            wowUpBadge.setVisibility(View.GONE);
            if (wowUpText != null) {
                wowUpText.setVisibility(View.VISIBLE);
                showMadeBy(share, wowUpText);
            }
        }

        if (profileBadge != null) {
            if (AppActions.isProfileComplete()) {
                profileBadge.setVisibility(View.VISIBLE);
            } else {
                profileBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the made string, a space, the badge icon, a space and the formatted value. The icon
     * is sized to the text's line height so it sits in the line like a glyph.
     */
    public void showMadeBy(Share share, TextView t) {
        if (host != null && host.isActive()) {
            Drawable drawable = ResourcesCompat.getDrawable(host.getResources(), R.drawable.ic_medium_card_wowed_badge, null);
            drawable.setBounds(0, 0, t.getLineHeight(), t.getLineHeight());

            com.binaryfork.spanny.Spanny clickableText = new com.binaryfork.spanny.Spanny();
            clickableText.append(host.getResources().getString(R.string.made));
            clickableText.append(" "); //Leave Space

            // Alignment 0 is ImageSpan.ALIGN_BOTTOM.
            ImageSpan span = new ImageSpan(drawable, 0);
            clickableText.append("", span);

            clickableText.append(" ");
            clickableText.append(formatDate(share));
            t.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            t.setText(clickableText);
        }
    }

    /**
     * Same as showMadeBy without the leading made string: only the icon and the formatted value.
     */
    public void showIconText(Share share, TextView t) {
        if (host != null && host.isActive()) {
            Drawable drawable = ResourcesCompat.getDrawable(host.getResources(), R.drawable.ic_medium_card_wowed_badge, null);
            drawable.setBounds(0, 0, t.getLineHeight(), t.getLineHeight());

            com.binaryfork.spanny.Spanny clickableText = new com.binaryfork.spanny.Spanny();

            ImageSpan span = new ImageSpan(drawable, 0);
            clickableText.append("", span);

            clickableText.append(" ");
            clickableText.append(formatDate(share));
            t.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            t.setText(clickableText);
        }
    }

    /**
     * True when any blocking condition holds: already WOW, a shot URL that is not a challenge tag,
     * owned, not wowable, no challenge, no status, or a COMPLETED challenge. Unlike
     * shouldShowBadge, a missing challenge counts as disabled here.
     */
    public boolean isVotingDisabled(Share share) {
        boolean invalidTag = TimelineTags.isNotChallengeTag(shotUrl);
        return WowState.WOW == share.getWow()
                || invalidTag
                || share.isOwned()
                || !share.isWowable()
                || share.getChallenge() == null
                || share.getChallenge().getStatus() == null
                || share.getChallenge().getStatus() == ChallengeStatus.COMPLETED;
    }

    /**
     * Loads a fresh pulse animation on each call. The listener shows the image when the animation
     * starts and makes it INVISIBLE when it ends, which keeps its layout space.
     */
    public void pulse(ImageView img) {
        if (host != null && host.isActive()) {
            pulseAnimation = AnimationUtils.loadAnimation(host.getContext(), R.anim.pulse_fade_in);
            pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    img.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    img.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // No op
                }
            });
            img.startAnimation(pulseAnimation);
        }
    }
}
