/*
 * Binds one timeline post (a Share) into a feed row and also acts as a Toro player for the row's
 * nested horizontal media list. bind is the entry point: it recreates the reaction controllers,
 * sizes the media area, rebuilds the nested media adapter on full binds only, then takes either
 * the pending-upload path or the published path, and binds the avatar and header last. Click and
 * tap handlers call helpers here that change the share through ReactionHandler, notify the outer
 * adapter, and often smooth-scroll the outer list to the next row. The Toro callbacks save and
 * restore per-media playback state through the nested container, and pendingPlayPosition carries a
 * resume index from initialize to play.
 */
package co.welmevia.adapter.timeline;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.FollowingTimelineFragment;
import co.welmevia.app.HomeFragment;
import co.welmevia.app.R;
import co.welmevia.app.ReportShotActivity;
import co.welmevia.app.TimelineOfTagActivity;
import co.welmevia.app.UserTaskFragment;
import co.welmevia.app.WelmeVia;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.ShareMediaSelector;
import co.welmevia.customviews.timeline.TimelineType;
import co.welmevia.customviews.timeline.WAContainer;
import co.welmevia.helpers.PositionScrollListener;
import co.welmevia.helpers.PreCachingLayoutManager;

import com.google.android.flexbox.FlexboxLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import app.actions.AppActions;
import app.actions.HashtagLinker;
import app.actions.ReactionHandler;
import app.actions.ShotHelper;
import app.actions.VoteViewBinder;
import app.shot.HelpNode;
import app.dialog.ShotMenu;
import app.image.ImageHelper;
import app.model2.Comment2;
import app.model2.ReactionType;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.model2.UploadStatus;
import app.util.AppFonts;
import app.util.CoachMark;
import app.util.TypefaceSpan;
import app.util.ExtraInfo;
import app.util.MediaManager;
import app.util.ScreenUtils;
import app.util.TimelineTags;
import app.util.prefs.AppPrefs;

import im.ene.toro.widget.Container;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Row holder for a single share. The views are looked up once in the constructor and reused across
 * binds, so every binder must set each visibility it depends on, or a recycled row keeps the state
 * of the previous share.
 */
public class TimelineViewHolder2 extends TimelineViewHolder implements im.ene.toro.ToroPlayer {

    private RelativeLayout timelineLayout;

    private LinearLayout topLayout;
    private CircleImageView taskIconView;

    /**
     * Height in pixels for the media area. bind sets it before resizeMediaLayouts reads it, so
     * resizing always uses the share being bound.
     */
    private int imageHeight;
    private ProgressBar uploadProgress;
    private FlexboxLayout tagsLayout;
    private CircleImageView profileImage;
    private TextView userNameView;
    private TextView locationView;
    private TextView timeView;

    /**
     * Recreated on every bind with reactionListener, so its callbacks update this holder's current
     * views.
     */
    private ReactionHandler actionController;
    /**
     * Recreated on every bind. Besides drawing vote and badge views, its isVotingDisabled answer
     * drives isRestricted and with it most of the header, menu and comment visibility.
     */
    private VoteViewBinder reactionController;

    private WAContainer mediaContainer;

    private ShareMediaSelector shareSelector;
    private ImageView wowAnimationView;
    private TextView userTitleView;

    private RelativeLayout actionBarLayout;

    private RelativeLayout mediaLayout;
    private RelativeLayout profileLayout;

    private LinearLayout likeLayout;
    private LinearLayout dislikeLayout;
    private TextView firstCommenterView;
    private TextView commentOneView;
    private TextView commentTwoView;
    private Button firstCommenterButton;

    private RelativeLayout pendingWarningLayout;
    private TextView pendingWarningTitleView;
    private TextView pendingWarningDescView;
    private TextView pendingDeleteView;
    private TextView pendingRetryView;

    private RelativeLayout dislikedLayout;
    private TextView undoDislikeView;
    private ImageView dislikeMediaImage;
    private ImageView locationImage;

    public TimelineViewHolder2(View itemView) {
        super(itemView);

        timelineLayout = itemView.findViewById(R.id.rl_timeline);

        topLayout = itemView.findViewById(R.id.rl_top);

        uploadProgress = itemView.findViewById(R.id.progressBarUploading);
        tagsLayout = itemView.findViewById(R.id.fbl_tags_tl);

        profileImage = itemView.findViewById(R.id.iv_profile);
        userNameView = itemView.findViewById(R.id.tv_photo_user);
        locationView = itemView.findViewById(R.id.tv_pretty_location);
        timeView = itemView.findViewById(R.id.tv_pretty_time);

        mediaContainer = itemView.findViewById(R.id.horizontalContainer);
        shareSelector = itemView.findViewById(R.id.shareMediaSelector);

        wowAnimationView = itemView.findViewById(R.id.imageViewWOWAnimation);
        userTitleView = itemView.findViewById(R.id.tv_user_title);

        likeCountView = itemView.findViewById(R.id.tv_like_count);
        dislikeCountView = itemView.findViewById(R.id.tv_dislike_count);
        wowPriceView = itemView.findViewById(R.id.tv_wow_price);

        doubleTapUpCoachMark = itemView.findViewById(R.id.viewDoubleTapUpCoachMark);
        doubleTapDownCoachMark = itemView.findViewById(R.id.viewDoubleTapDownCoachmark);
        upDownCoachMark = itemView.findViewById(R.id.viewCoachMarkUpDown);

        likeImage = itemView.findViewById(R.id.iv_like);
        dislikeImage = itemView.findViewById(R.id.iv_dislike);
        wowImage = itemView.findViewById(R.id.iv_wow_tl);
        menuImage = itemView.findViewById(R.id.iv_menu);

        shareImage = itemView.findViewById(R.id.iv_share);
        actionBarLayout = itemView.findViewById(R.id.relativeLayout_like_dislike_comment);
        dontDislikeShareView = itemView.findViewById(R.id.tv_dont_dislike_share);

        mediaLayout = itemView.findViewById(R.id.rl_media);
        profileLayout = itemView.findViewById(R.id.rl_profile_layout);

        likeLayout = itemView.findViewById(R.id.linearLayoutLike);
        dislikeLayout = itemView.findViewById(R.id.linearLayoutdisLike);

        firstCommenterView = itemView.findViewById(R.id.tv_first_commenter_text);
        commentOneView = itemView.findViewById(R.id.tv_comment_text1);
        commentTwoView = itemView.findViewById(R.id.tv_comment_text2);
        firstCommenterButton = itemView.findViewById(R.id.btn_first_commenter);

        pendingWarningLayout = itemView.findViewById(R.id.pendingWarning);
        pendingWarningTitleView = itemView.findViewById(R.id.pendingWarningTitle);
        pendingWarningDescView = itemView.findViewById(R.id.pendingWarningDescription);
        pendingDeleteView = itemView.findViewById(R.id.pendingWarningDelete);
        pendingRetryView = itemView.findViewById(R.id.pendingWarningRetry);

        // The retry and delete labels are fixed, so they are set once here rather than on each
        // bind.
        pendingRetryView.setText(R.string.retry);
        pendingDeleteView.setText(R.string.delete);

        dislikedLayout = itemView.findViewById(R.id.rl_dislike_timeline);
        undoDislikeView = itemView.findViewById(R.id.tv_back_dislike);
        dislikeMediaImage = itemView.findViewById(R.id.iv_dislike_image);

        newUserView = itemView.findViewById(R.id.tv_new_user);
        taskIconView = itemView.findViewById(R.id.iv_task_icon);
        locationImage = itemView.findViewById(R.id.imageViewLocation);
    }

    /**
     * Takes effect only for a logged-in user. It deletes the stored upload group, removes the row
     * from the outer adapter's list at the given position, animates the removal, then restarts the
     * upload service so the remaining queued uploads go on.
     */
    private void deleteItem(Share item, int itemPosition){
        if (AppActions.isLoggedIn(getHost())) {
            MediaManager.deleteGroup(item);
            getAdapter().getItems().remove(itemPosition);
            getAdapter().notifyItemRemoved(itemPosition);
            AppActions.startUploadService();
        }
    }

    /**
     * Shows the upload-failure banner when the share has an active upload status, otherwise shows
     * the upload spinner. It is only called for pending shares, after setLoading(true) has
     * disabled the controls.
     */
    private void bindPendingWarning(TimelineViewHolder holder, final List<Share> items, int position){
        final Share item = items.get(position);

        final UploadStatus status = item.getActiveUploadStatus();
        if(status != null) {
            final boolean hasBlockingError = status.hasBlockingError();
            // setLoading(true) just disabled the menu, so it is turned back on here; the menu is
            // the only way to reach delete or retry when the retry button is hidden.
            menuImage.setEnabled(true);

            menuImage.setOnClickListener(new ItemClickListener(holder, items) {
                @Override
                public void onItemClick(Share item, int itemPosition) {
                    super.onItemClick(item, itemPosition);
                    // The pending menu gets hasBlockingError so it can offer retry under the same
                    // condition as the banner's retry button.
                    ShotMenu.showPendingShotMenu(getHost(), hasBlockingError, new ShotMenu.PendingShotListener() {
                        @Override
                        public void onDelete() {
                            deleteItem(item, itemPosition);
                        }

                        @Override
                        public void onRetry() {
                            retryPost(item, itemPosition);
                        }
                    });
                }
            });

            pendingWarningLayout.setVisibility(View.VISIBLE);
            // The banner replaces the spinner shown by setLoading, so a failed upload does not
            // look as if it were still running.
            uploadProgress.setVisibility(View.GONE);

            pendingWarningTitleView.setText(status.getWarningTitle());
            pendingWarningDescView.setText(status.getWarningMessage());

            // Retry is offered only for a blocking error. Delete is shown in both cases.
            if(hasBlockingError) {
                pendingRetryView.setVisibility(View.VISIBLE);
                pendingRetryView.setOnClickListener(new ItemClickListener(holder, items) {
                    @Override
                    public void onItemClick(Share item, int itemPosition) {
                        retryPost(item, itemPosition);
                    }
                });
            } else {
                pendingRetryView.setVisibility(View.GONE);
            }

            pendingDeleteView.setVisibility(View.VISIBLE);

            pendingDeleteView.setOnClickListener(new ItemClickListener(holder, items) {
                @Override
                public void onItemClick(Share item, int itemPosition) {
                    deleteItem(item, itemPosition);
                }
            });

        } else {
            // No active status means the upload is still in progress, so the spinner set by
            // setLoading stays visible.
            pendingWarningLayout.setVisibility(View.GONE);
            uploadProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * dislike is true for an overlay double tap, which always sets a dislike, and false for the
     * dislike button, which toggles it. Logged-in users get the row rebound and the list moved on
     * to the next row.
     */
    private void applyReaction(Share item, int itemPosition, boolean dislike){
        if (AppActions.isLoggedIn(getHost())) {
            if (dislike) {
                actionController.dislike(item);
            } else{
                actionController.toggleDislike(item);
            }
            getAdapter().notifyItemChanged(itemPosition);
            scrollToNext(itemPosition);
        } else {

            // For guests the dislike is applied locally and counted toward the dislike task,
            // except on the first row while the coach mark has not been shown yet, where the tap
            // is ignored so the tutorial can run first.
            if (AppPrefs.isCoachmarkShowed(WAApplication.getAppContext()) || itemPosition != 0) {
                AppActions.updateTaskProgress(UserTaskFragment.TASK_DISLIKE);
                actionController.applyDislike(item);
                getAdapter().notifyItemChanged(itemPosition);
            }

            // Guests advance to the next row only for photo shots.
            if(item.getMediaList() != null && !item.getMediaList().isEmpty() && item.getMediaList().get(0).getType() == ShotType.PHOTO_SHOT) {
                scrollToNext(itemPosition);
            }
        }
    }

    /**
     * Returns a height for the media area from the screen width, not a ratio. With a screen width
     * of 1080, landscape media gives 1080 * 5 / 6 = 900 and portrait gives 1080 * 6 / 5 = 1296.
     * When there is no media, or the first item has a zero or negative size, it falls back to the
     * inherited mediaHeight.
     */
    private double computeMediaAspectRatio(Share item){
        if (item.getMediaList() != null && !item.getMediaList().isEmpty() &&
                item.getMediaList().get(0).getWidth() > 0 &&
                item.getMediaList().get(0).getHeight() > 0) {
            if (item.getMediaList().get(0).isLandscape()) {
                return ScreenUtils.getRealWidth() * 5/6d;
            } else {
                return ScreenUtils.getRealWidth() * 6/5d;
            }
        } else {
            return mediaHeight;
        }
    }

    /**
     * True when voting is not disabled for the share. Every bind helper that checks it hides
     * author details, tags, comments or actions in the true case.
     */
    private boolean isRestricted(Share item){
        return !reactionController.isVotingDisabled(item);
    }

    /**
     * In the restricted case, only verified users keep the menu, which then opens the report
     * screen, and sharing is hidden for everyone.
     */
    private void bindMenuVisibility(Share item){
        if(isRestricted(item)) {
            menuImage.setVisibility(AppActions.isVerifiedUser() ? View.VISIBLE : View.GONE);
            shareImage.setVisibility(View.GONE);
        } else {
            menuImage.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the row's click handlers and the guest coach-mark start. It runs only for published
     * shares, so pending rows keep whatever listeners bindPendingWarning set.
     */
    private void bindClickListeners(TimelineViewHolder holder, final List<Share> items, final int itemPosition){

        locationView.setOnClickListener(new ItemClickListener(holder, items){
            @Override
            public void onItemClick(Share item, int itemPosition) {
                super.onItemClick(item, itemPosition);
                // On a POI timeline the location link would lead back to the screen already shown,
                // so the tap does nothing there.
                if (getAdapter().getTimelineType() != TimelineType.POI) {
                    AppActions.openPostTarget(item, getHost());
                }
            }
        });

        likeLayout.setOnClickListener(new ItemClickListener(holder, items) {
            @Override
            public void onItemClick(Share item, int itemPosition) {
                applyLikeAction(item, itemPosition, false);
            }
        });

        // The double-tap coach mark is shown only on the first row, for a guest who is not logged
        // in and has started the coach-mark flow.
        if (!AppActions.isLoggedIn(WAApplication.getAppContext()) && AppActions.isGuestMode() && AppPrefs.isCoachmarkStarted(WAApplication.getAppContext()) && itemPosition == 0) {
            doubleTapUpCoachMark.setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            // wait until the list stops scrolling before starting the coach mark
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The runnable re-posts itself every 1000 ms until the outer list is idle.
                    // Then it starts the sign-in prompt, but only when no coach-mark tooltip is
                    // already on screen.
                    if(getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        if (CoachMark.tooltip == null) {
                            promptSignIn(items.get(itemPosition), itemPosition);
                        }
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        } else {
            doubleTapUpCoachMark.setVisibility(View.GONE);
        }

        dislikeLayout.setOnClickListener(new ItemClickListener(holder, items) {
            @Override
            public void onItemClick(Share item, int itemPosition) {
                applyReaction(item, itemPosition, false);
            }
        });

        undoDislikeView.setOnClickListener(new ItemClickListener(holder, items){
            @Override
            public void onItemClick(Share item, int itemPosition){
                // Undoing a dislike needs a login. After toggling, the row is rebound and scrolled
                // back into view, because the collapsed disliked layout and the full layout differ
                // in height.
                if (AppActions.requireLogin(getHost())) {
                    actionController.toggleDislike(item);
                    getAdapter().notifyItemChanged(itemPosition);
                    scrollToPosition(itemPosition);
                }
            }
        });

        wowImage.setOnClickListener(new ItemClickListener(holder, items) {
            @Override
            public void onItemClick(Share item, int itemPosition) {
                if (AppActions.requireLogin(getHost())) {
                    // Opening the wow purchase also needs a login.
                    actionController.promptWowPurchase(item);
                }
            }
        });

        shareImage.setOnClickListener(new ItemClickListener(holder, items){
            @Override
            public void onItemClick(Share item, int pos){
                AppActions.sharePostIfReady(getHost(), item);
            }
        });

        dislikeMediaImage.setOnClickListener(new ItemClickListener(holder, items) {
            @Override
            public void onItemClick(Share item, int position) {
                // Tapping the collapsed disliked image opens the post pager over the whole list,
                // starting at this share and tagged with the current timeline type.
                AppActions.openPostPager(getHost(), getItems(), item.getShareId(), TimelineTags.getTagForType(getAdapter().getTimelineType()));
            }
        });

        firstCommenterButton.setOnClickListener(new ItemClickListener(holder, items){
            @Override
            public void onItemClick(Share item, int position){
                actionController.onCommentClick(item);
            }
        });

        dontDislikeShareView.setOnClickListener(new ItemClickListener(holder, items){
            @Override
            public void onItemClick(Share item, int position){
                actionController.onCommentClick(item);
            }
        });

        // Owned shares get no profile link, and the listener is cleared so a recycled row does not
        // keep the previous author's link.
        if(!items.get(itemPosition).isOwned()) {
            profileLayout.setOnClickListener(new ItemClickListener(holder, items) {
                @Override
                public void onItemClick(Share item, int position) {
                    AppActions.openUserProfile(item.getUser(), getHost());
                }
            });
        } else {
            profileLayout.setOnClickListener(null);
        }

        menuImage.setOnClickListener(new ItemClickListener(holder, items){
            @Override
            public void onItemClick(final Share item, final int position){

                // A restricted share has no shot menu. Verified users go straight to the report
                // screen, and for other users the tap does nothing.
                if(isRestricted(item)) {
                    if(AppActions.isVerifiedUser()) {
                        ReportShotActivity.startWithShot(getHost(), item, true);
                    }
                } else {
                    ShotMenu.showShotMenu(getHost(), item, new ShotMenu.ShotActionListener() {
                        @Override
                        public void onComplete() {
                            // The share is found again by id instead of by the bound position,
                            // because rows may have moved while the menu was open. An index of -1
                            // leaves the list unchanged.
                            int index = AppActions.indexOfPost(getItems(), item.getShareId());
                            if(index != -1) {
                                getItems().remove(index);
                                getAdapter().notifyItemRemoved(index);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets up the comment button label and up to two comment previews, leaving out the body
     * comment, which is shown separately in firstCommenterView.
     */
    private void bindComments(final Share item){

        // Restricted shares show only the special comment button and skip the counts and previews.
        if(isRestricted(item)) {
            showSpecialComment();
            firstCommenterButton.setVisibility(View.GONE);
            return;
        }

        // interaction counts null check
        int count = 0;
        if (item.getInteractionCounts() != null) {
            ReactionType key = ReactionType.COMMENTS;
            if (item.getInteractionCounts().get(key) != null && item.getInteractionCounts().get(key).count != null){
                count = item.getInteractionCounts().get(key).count.intValue();
            }
        }

        firstCommenterButton.setVisibility(View.VISIBLE);
        // The label depends on the comment count. For example a count of 7 gives the show-all text
        // filled with "7", a count of 1 to 3 gives the make-comment text, and 0 gives the special
        // text for the owner or the be-first text for anyone else.
        if(count > 3) {
            String message = getHost().getResources().getString(R.string.tv_show_all_comments, String.valueOf(count));
            firstCommenterButton.setText(message);
        } else if(count > 0){
            firstCommenterButton.setText(getHost().getResources().getString(R.string.tv_make_comment));
        } else if(item.isOwned()){
            firstCommenterButton.setText(getHost().getResources().getString(R.string.tv_special_comment));
        } else {
            firstCommenterButton.setText(getHost().getResources().getString(R.string.be_first_commenter));
        }

        List<Comment2> comments = new ArrayList<>();
        // When a body comment exists, any copy of it in the comment list is dropped by id, so it
        // does not show twice. Without one, the list is used as is and may be null.
        if(item.getComments() != null && item.getBodyComment() != null) {
            firstCommenterView.setVisibility(View.VISIBLE);
            HashtagLinker.linkHashtags(item.getBodyComment().getText(), firstCommenterView, getHost(), getAdapter().getTimelineType());
            for(Comment2 comment : item.getComments()) {
                if(!comment.getId().equals(item.getBodyComment().getId())) {
                    comments.add(comment);
                }
            }
        } else {
            firstCommenterView.setVisibility(View.GONE);
            comments = item.getComments();
        }

        Typeface font = AppFonts.getInstance(getHost()).sfMedium;

        if(comments != null) {
            // Only sizes 0, 1 and 2 are handled. A longer list matches no case and leaves both
            // preview views as they were.
            switch (comments.size()) {
                case 0:
                    commentOneView.setVisibility(View.GONE);
                    commentTwoView.setVisibility(View.GONE);
                    break;
                case 1:
                    commentTwoView.setVisibility(View.GONE);

                    SpannableStringBuilder ssb = new SpannableStringBuilder(comments.get(0).getUser().getUserName() + " " + comments.get(0).getText());

                    // The user name is set in the medium font. For "ana nice", the span covers
                    // characters 0 to 3, which is just "ana".
                    ssb.setSpan (new TypefaceSpan(font), 0, comments.get(0).getUser().getUserName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    commentOneView.setVisibility(View.VISIBLE);
                    commentOneView.setText(ssb);

                    break;
                case 2:
                    ssb = new SpannableStringBuilder(comments.get(0).getUser().getUserName() + " " + comments.get(0).getText());

                    ssb.setSpan (new TypefaceSpan(font), 0, comments.get(0).getUser().getUserName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    commentOneView.setVisibility(View.VISIBLE);
                    commentOneView.setText(ssb);

                    ssb = new SpannableStringBuilder(comments.get(1).getUser().getUserName() + " " + comments.get(1).getText());
                    ssb.setSpan (new TypefaceSpan(font), 0, comments.get(1).getUser().getUserName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    commentTwoView.setVisibility(View.VISIBLE);
                    commentTwoView.setText(ssb);

                    break;
            }
        } else {
            commentOneView.setVisibility(View.GONE);
            commentTwoView.setVisibility(View.GONE);
        }

        // A gated share never shows previews, whatever the switch above did.
        if (actionController.isCommentGated(item)){
            commentOneView.setVisibility(View.GONE);
            commentTwoView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the nested horizontal media list for one share. It runs only on full binds, so
     * payload updates keep the current adapter and scroll position.
     */
    private void bindMedia(List<Share> items, final Share item, final int itemPosition){

        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(mediaContainer.getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // The screen width is passed as extra layout space, so one more full-width page beyond the
        // visible one can be laid out ahead of time.
        layoutManager.setExtraLayoutSpace(ScreenUtils.getRealWidth());
        layoutManager.setItemPrefetchEnabled(true);

        mediaContainer.setLayoutManager(layoutManager);

        TapListener mediaTapListener = new TapListener() {
            @Override
            public void onSingleTap() {
                // The size check stops the single tap from reaching past the end if the outer list
                // shrank after this listener was built.
                if(items != null && items.size() > itemPosition) {
                    AppActions.openPostPager(getHost(), items, items.get(itemPosition).getShareId(), TimelineTags.getTagForType(getAdapter().getTimelineType()));
                }
            }

            @Override
            public void onDoubleTap() {
                applyLikeAction(items.get(itemPosition), itemPosition, true);
            }

            @Override
            public void onOverlayDoubleTap() {
                applyReaction(items.get(itemPosition), itemPosition, true);
            }
        };


        // pending shares get no tap handling
        if(item.isPending()) {
            mediaTapListener = null;
        }

        // The listener may be null here, which is the pending case, and onCreateViewHolder passes
        // it on to every media holder unchanged.
        TimelineMediaAdapter mediaAdapter = new TimelineMediaAdapter(item.getMediaList(), mediaTapListener);
        mediaContainer.setAdapter(mediaAdapter);
        // The cache provider is installed on every full bind, so its keys follow the bound
        // share's media.
        mediaContainer.setCacheManager(new MediaItemProvider(item.getMediaList()));

        // A null media list is logged with the share id and leaves the container with an empty
        // adapter; the selector bar is hidden.
        if(item.getMediaList() == null) {
            timber.log.Timber.e(new Throwable("Media list null share id " + item.getShareId()));
            shareSelector.setVisibility(View.GONE);
            return;
        }

        // The selector bar is shown only for two or more media items.
        if(item.getMediaList().size() > 1) {
            shareSelector.setVisibility(View.VISIBLE);
            // addMediaList returns the index to start from, and the container jumps there below,
            // once both listeners are in place.
            int startIndex = shareSelector.addMediaList(item.getMediaList());
            shareSelector.setSelectorListener(new ShareMediaSelector.SelectorListener() {
                @Override
                public void onMediaRemoved(ShareMedia shareMedia) {

                }

                @Override
                public void onPositionChanged(int index) {

                }

                @Override
                public void onMediaSelected(ShareMedia shareMedia) {
                    // The selected media is looked up in the share's own list. A media object that
                    // is not in the list (index -1) causes no scroll.
                    int position = item.getMediaList().indexOf(shareMedia);
                    if(position >= 0) {
                        mediaContainer.smoothScrollToPosition(position);
                    }
                }
            });

            mediaScrollHelper.setPositionChangedListener(mediaContainer, new PositionScrollListener.PositionChangedListener() {
                @Override
                public void onPositionChanged(int media) {
                    // A negative position from the scroll helper means no page is settled, so the
                    // selector is left alone.
                    if(media < 0) {
                        return;
                    }
                    ShareMedia shareMedia = item.getMediaList().get(media);
                    shareSelector.deselectMedia(shareMedia);
                }
            });

            mediaContainer.scrollToPosition(startIndex);

        } else {
            shareSelector.setVisibility(View.GONE);
        }
    }

    private void bindReactionCounts(final Share item){
        reactionController.updateVoteButtons(item, likeImage, dislikeImage, likeCountView, dislikeCountView);
    }

    /**
     * LIKE, NONE or no interaction shows the full row. DISLIKE collapses it to the disliked panel
     * with the first image as a thumbnail. Any other interaction value leaves both layouts as they
     * were.
     */
    private void bindReactionState(final Share item){
        // handle like/dislike states
        if(item.getInteraction() != null && !item.getInteraction().equals(ReactionType.NONE)) {
            if (item.getInteraction().equals(ReactionType.LIKE)) {
                setDislikedState(true);
            } else if (item.getInteraction().equals(ReactionType.DISLIKE)) {
                setDislikedState(false);
                ImageHelper.loadFirstTimelineImage(item, dislikeMediaImage);
            }
        } else {
            setDislikedState(true);
        }
    }

    /**
     * Pending shares get all controls disabled, the upload spinner shown and the comment previews
     * hidden. Published shares get the reverse. bind calls this before the pending helpers, so
     * their visibility choices take precedence.
     */
    private void setLoading(boolean loading){
        setControlsDisabled(loading);
        uploadProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        commentOneView.setVisibility(loading ? View.GONE : View.VISIBLE);
        commentTwoView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds the author handle, the tag chips, the title and the relative time. It runs on every
     * bind and also from onWowConfirmed, because the result depends on isRestricted.
     */
    private void bindHeader(final Share item){

        if(isRestricted(item)) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            locationView.setText(AppActions.getAuthorHandle(item));
        }

        if (item.getShotCodes() != null && !item.getShotCodes().isEmpty()) {
            tagsLayout.setVisibility(View.VISIBLE);
            // Removing the child at index 0 childCount times empties the layout. For example, with
            // 3 chips, three removals clear it before the new chips are added.
            int childCount = tagsLayout.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    tagsLayout.removeView(tagsLayout.getChildAt(0));
                }
            }

            if(item.getShotCodes() != null && item.getShotCodes().size() != 0) {
                actionBarLayout.setBackgroundColor(getHost().getResources().getColor(R.color.colorTransparent));
            } else {
                actionBarLayout.setBackground(getHost().getResources().getDrawable(R.drawable.timeline_item_layout_bottom_border));
            }

            if (item.getShotCodes() != null) {
                // Default albums are filtered out. If nothing is left the tag row is hidden, even
                // though the share has shot codes.
                List<HelpNode> tags = AppActions.excludeDefaultAlbums(item.getShotCodes());
                if(tags.size() > 0) {
                    for (int j = 0; j < tags.size(); j++) {
                        // The last argument is false on a TAG timeline and true elsewhere.
                        TextView tagView = ShotHelper.createTagView(getHost(), tags.get(j), item, getAdapter().getTimelineType() != TimelineType.TAG);
                        tagsLayout.addView(tagView);
                    }
                } else {
                    tagsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            tagsLayout.setVisibility(View.GONE);
        }

        // Titles made only of whitespace count as empty and hide the title view. Shown titles are
        // trimmed and linked for hashtags.
        if(!isRestricted(item) && item.getTitle() != null && !item.getTitle().trim().isEmpty()) {
            userTitleView.setVisibility(View.VISIBLE);
            HashtagLinker.linkHashtags(item.getTitle().trim(), userTitleView, getHost(), getAdapter().getTimelineType());
        } else {
            userTitleView.setVisibility(View.GONE);
        }

        if(item.getPrettyTime() != null) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(item.getPrettyTime());
        } else {
            // INVISIBLE instead of GONE keeps the space the time text would take.
            timeView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindLocationTag(Share item){
        Drawable icon = getHost().getResources().getDrawable(ShotHelper.getBlackIconForShot(item));
        locationImage.setImageDrawable(icon);

        // The active shot code is stored as the view's tag, and the click handler reads it back
        // from the view when tapped.
        final HelpNode tag = ShotHelper.getActiveShotCode(item);
        locationImage.setTag(tag);

        locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpNode tag = (HelpNode) locationImage.getTag();
                TimelineOfTagActivity.launch(getHost(), tag);
            }
        });
    }

    /**
     * For restricted shares the task icon and the new-user label are both hidden. Otherwise each
     * is shown by its own flag, and the task icon explains itself in a tooltip when tapped.
     */
    private void bindUpvoteBadge(final Share item){
        if(isRestricted(item)) {
            taskIconView.setVisibility(View.GONE);
            newUserView.setVisibility(View.GONE);
            return;
        }

        taskIconView.setVisibility(item.isTask() ? View.VISIBLE : View.GONE);
        newUserView.setVisibility((item.getUser() != null && item.getUser().isNewUser()) ? View.VISIBLE : View.GONE);
        taskIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoachMark.showTextTooltip(taskIconView.getContext(), taskIconView, getHost().getResources().getString(R.string.report_or_upvote));
            }
        });
    }

    /**
     * Restricted shares hide both the avatar and the name. Otherwise the name appears only when a
     * user is attached, while the avatar is always shown and loaded from the possibly null user.
     */
    private void bindUserAvatar(final Share item){

        if(isRestricted(item)) {
            profileImage.setVisibility(View.GONE);
            userNameView.setVisibility(View.GONE);
            return;
        }

        if(item.getUser() != null) {
            userNameView.setVisibility(View.VISIBLE);
            userNameView.setText(item.getUser().getUserName());
        } else {
            userNameView.setVisibility(View.GONE);
        }

        profileImage.setVisibility(View.VISIBLE);
        ImageHelper.loadProfile(item.getUser(), profileImage);
    }

    private void bindReactionOverlay(Share item){
        // The wow animation view is reset to INVISIBLE on each bind, so a pulse from a previous
        // share does not remain on a reused row.
        wowAnimationView.setVisibility(View.INVISIBLE);
        reactionController.updateBadge(item, wowImage, wowPriceView, shareImage);
    }

    /**
     * Used for pending and restricted shares. It also hides the tag row, but bindHeader runs after
     * it in bind and may show the tags again.
     */
    private void showSpecialComment(){
        firstCommenterView.setVisibility(View.GONE);
        commentOneView.setVisibility(View.GONE);
        commentTwoView.setVisibility(View.GONE);
        tagsLayout.setVisibility(View.GONE);
        firstCommenterButton.setVisibility(View.VISIBLE);
        firstCommenterButton.setText(getHost().getResources().getString(R.string.tv_special_comment));
    }

    private void resetCounts(){
        likeCountView.setText("0");
        dislikeCountView.setText("0");
    }

    private void showWowOnly() {
        wowImage.setVisibility(View.VISIBLE);
        wowPriceView.setVisibility(View.GONE);
    }

    /**
     * Marks the upload group for another attempt, clears the share's upload state, restarts the
     * upload service, then rebinds the row.
     */
    private void retryPost(Share item, int itemPosition){
        MediaManager.updateGroup(item);
        item.clearUploadState();
        AppActions.startUploadService();
        getAdapter().notifyItemChanged(itemPosition);
    }

    /**
     * Smooth-scrolls the outer list one row down when such a row exists. With 5 items and
     * itemPosition 4, the next position 5 is not below 5, so nothing happens.
     */
    private void scrollToNext(int itemPosition) {
        int nextPosition = itemPosition + 1;

        int itemCount = getItems().size();
        if(itemCount > nextPosition)
            getRecyclerView().smoothScrollToPosition(nextPosition);
    }

    private void scrollToPosition(int position) {
        if (getItems().size() > position) {
            getRecyclerView().smoothScrollToPosition(position);
        }
    }

    /**
     * Both the outer media layout and the nested container get imageHeight, so the container fills
     * the media area.
     */
    private void resizeMediaLayouts() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        params.height = imageHeight;
        mediaLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
        params1.height = imageHeight;
        mediaContainer.setLayoutParams(params1);
    }

    /**
     * Runs once per install, until the coach mark is marked as shown. It asks the app to open the
     * home tab with the following menu, shows the task coach marks, requests a scroll to the like
     * button, then starts the upvote step with this row's views.
     */
    private void promptSignIn(Share item, int itemPosition) {
        if(!AppPrefs.isCoachmarkShowed(WAApplication.getAppContext())) {

            EventBus.getDefault().post(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.HOME));
            EventBus.getDefault().post(new HomeFragment.HomeMenuSelectEvent(HomeFragment.MenuTab.FOLLOWING));
            EventBus.getDefault().post(new UserTaskFragment.ShowAllTaskCoachMarkEvent());

            FollowingTimelineFragment.ScrollToPositionEvent event = new FollowingTimelineFragment.ScrollToPositionEvent();
            event.view = likeImage;
            EventBus.getDefault().post(event);
            CoachMark.showShareStep(item, likeImage.getContext(), CoachMark.upvoteStep, likeImage,
                    doubleTapUpCoachMark, dislikeImage, doubleTapDownCoachMark, upDownCoachMark,
                    wowImage, wowAnimationView, wowPriceView, reactionController, true);
        }
    }

    /**
     * true shows the full row and hides the disliked panel; false does the opposite.
     */
    private void setDislikedState(boolean liked){
        timelineLayout.setVisibility(liked ? View.VISIBLE : View.GONE);
        dislikedLayout.setVisibility(liked ? View.GONE : View.VISIBLE);
    }


    /**
     * tapScreenToDo is true for a media double tap, which always likes, and false for the like
     * button, which toggles. For both logged-in users and guests, only photo shots advance to the
     * next row.
     */
    private void applyLikeAction(Share item, int itemPosition, boolean tapScreenToDo){
        if (AppActions.isLoggedIn(getHost())) {
            if(tapScreenToDo) {
                actionController.like(item);
            } else {
                actionController.toggleLike(item);
            }

            if (item != null && item.getMediaList() != null) {
                if(item.getMediaList().get(0).getType() == ShotType.PHOTO_SHOT) {
                    scrollToNext(itemPosition);
                }
            }
        } else {
            // Guests get a local like counted toward the like task, and the row is rebound right
            // away.
            AppActions.updateTaskProgress(UserTaskFragment.TASK_LIKE);
            actionController.applyLike(item);
            getAdapter().notifyItemChanged(itemPosition);
            if (item != null && item.getMediaList() != null) {
                if(item.getMediaList().get(0).getType() == ShotType.PHOTO_SHOT) {
                    scrollToNext(itemPosition);
                }
            }
        }
    }

    private ImageView wowImage;

    private View doubleTapUpCoachMark;
    private View doubleTapDownCoachMark;
    private View upDownCoachMark;

    private ImageView likeImage;
    private ImageView dislikeImage;
    private ImageView shareImage;
    private ImageView menuImage;
    private TextView likeCountView;
    private TextView dislikeCountView;
    private TextView wowPriceView;

    private TextView dontDislikeShareView;
    /**
     * One scroll helper per holder. attachScrollHelper and detachScrollHelper move it onto and off
     * the nested container, and bindMedia installs its position listener.
     */
    private final PositionScrollListener mediaScrollHelper = new PositionScrollListener();
    /**
     * Nested media index to resume at on the next play(); -1 means none.
     */
    private int pendingPlayPosition = -1;

    private TextView newUserView;

    /**
     * Callbacks from the ReactionHandler created in bind. They redraw only the affected views
     * instead of rebinding the whole row.
     */
    private ReactionHandler.ReactionListener reactionListener = new ReactionHandler.ReactionListener() {
        @Override
        public void onVoteSaved(Share item) {

        }

        @Override
        public void onLikeUpdated(Share item) {
            reactionController.updateVoteButtons(item, likeImage, dislikeImage, likeCountView, dislikeCountView);
        }

        @Override
        public void onCommentPosted(Share item) {
            reactionController.makeInvisible(wowAnimationView);
            reactionController.updateBadge(item, wowImage, wowPriceView, shareImage);
        }

        @Override
        public void onWowCancelled(Share item) {

        }

        // A confirmed wow can change isRestricted, so the three binders that depend on it are run
        // again after the pulse and the badge update.
        @Override
        public void onWowConfirmed(Share item) {
            reactionController.pulse(wowAnimationView);
            reactionController.updateBadge(item, wowImage, wowPriceView, shareImage);
            bindUpvoteBadge(item);
            bindHeader(item);
            bindMenuVisibility(item);
        }

        @Override
        public void onDislikeUpdated(Share item) {
            reactionController.updateVoteButtons(item, likeImage, dislikeImage, likeCountView, dislikeCountView);
        }
    };

    @Override
    public View getPlayerView() {
        return mediaContainer;
    }

    @Override
    public boolean isPlaying() {
        // The row counts as playing while any nested media player is playing.
        return mediaContainer.filterBy(Container.Filter.PLAYING).size() > 0;
    }

    @Override
    public boolean wantsToPlay() {
        // Playback is requested only when at least 85 percent of the row is visible in its parent.
        return im.ene.toro.ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
    }

    @Override
    public im.ene.toro.media.PlaybackInfo getCurrentPlaybackInfo() {
        // The per-media states are wrapped in an ExtraInfo, and the order of the first playing
        // nested player is stored as the resume window, so the whole carousel can be restored as
        // one unit.
        SparseArray<im.ene.toro.media.PlaybackInfo> infos = mediaContainer.getLatestPlaybackInfos();
        ExtraInfo info = new ExtraInfo(infos);
        List<im.ene.toro.ToroPlayer> playables = mediaContainer.filterBy(Container.Filter.PLAYING);
        if (playables.size() >= 1) info.setResumeWindow(playables.get(0).getPlayerOrder());
        return info;
    }

    @Override
    public void initialize(Container parent, im.ene.toro.media.PlaybackInfo playbackInfo) {
        // The pending position is cleared first, so plain PlaybackInfo values that are not
        // ExtraInfo leave no stale resume index.
        pendingPlayPosition = -1;
        if (playbackInfo instanceof ExtraInfo) {
            ExtraInfo info = (ExtraInfo) playbackInfo;
            SparseArray<im.ene.toro.media.PlaybackInfo> actualInfo = info.actualInfo;
            if (actualInfo != null && actualInfo.size() > 0) {
                int size = actualInfo.size();
                for (int i = 0; i < size; i++) {
                    int key = actualInfo.keyAt(i);
                    // Each saved state is written back under its original media order key, so
                    // every nested player resumes on its own.
                    mediaContainer.savePlaybackInfo(key, actualInfo.get(key));
                }
            }
            pendingPlayPosition = playbackInfo.getResumeWindow();
        }
        // The nested container stays silent until play() switches its selector on.
        mediaContainer.setPlayerSelector(im.ene.toro.PlayerSelector.NONE);
    }

    @Override
    public int getPlayerOrder() {
        // The row's adapter position serves as its order for Toro.
        return this.getAdapterPosition();
    }

    public void attachScrollHelper() {
        mediaScrollHelper.attachToRecyclerView(mediaContainer);
    }


    public void detachScrollHelper() {
        mediaScrollHelper.attachToRecyclerView(null);
    }

    @Override
    public void bind(TimelineViewHolder holder, final List<Share> items, final int itemPosition, List<Object> payloads) {
        // A non-empty payload list marks a partial update, which skips resizing and media
        // rebinding so the nested players and scroll position stay as they are.
        boolean subUpdate = !payloads.isEmpty();
        final Share item = items.get(itemPosition);
        // Both controllers are rebuilt with the tag for the current timeline type, so actions from
        // a reused holder are reported under the right timeline.
        actionController = new ReactionHandler(getHost(), reactionListener, TimelineTags.getTagForType(getAdapter().getTimelineType()));
        reactionController = new VoteViewBinder(getHost(), TimelineTags.getTagForType(getAdapter().getTimelineType()));

        // Pending shares always use the default media height. Published ones use the height
        // derived from their first media item.
        imageHeight = (int) (item.isPending() ? mediaHeight : computeMediaAspectRatio(item));

        if(!subUpdate) {
            resizeMediaLayouts();
            bindMedia(items, item, itemPosition);
        }

        // setLoading runs before the pending helpers, because bindPendingWarning and
        // showSpecialComment override some of the visibilities it sets.
        setLoading(item.isPending());
        if(item.isPending()) {
            // A pending share is always shown as the full row, whatever its interaction value.
            setDislikedState(true);
            bindPendingWarning(holder, items, itemPosition);
            resetCounts();
            showWowOnly();
            showSpecialComment();
        } else {
            pendingWarningLayout.setVisibility(View.GONE);

            bindReactionState(item);
            bindReactionCounts(item);
            bindReactionOverlay(item);
            bindUpvoteBadge(item);
            bindComments(item);
            bindClickListeners(holder, items, itemPosition);
            bindLocationTag(item);
            bindMenuVisibility(item);
        }

        // The avatar and header are bound for both pending and published shares.
        bindUserAvatar(item);
        bindHeader(item);
    }

    public void setControlsDisabled(boolean disabled){
        menuImage.setEnabled(!disabled);
        likeLayout.setEnabled(!disabled);
        dislikeLayout.setEnabled(!disabled);
        wowImage.setEnabled(!disabled);
        locationView.setEnabled(!disabled);
        firstCommenterButton.setEnabled(!disabled);
        userNameView.setEnabled(!disabled);
        profileImage.setEnabled(!disabled);
        doubleTapUpCoachMark.setEnabled(!disabled);
        doubleTapDownCoachMark.setEnabled(!disabled);
        undoDislikeView.setEnabled(!disabled);
        dislikeMediaImage.setEnabled(!disabled);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Images are cleared on recycle, so a reused row does not briefly show the previous
        // share's avatar or disliked thumbnail.
        profileImage.setImageDrawable(null);
        dislikeMediaImage.setImageDrawable(null);
    }

    @Override
    public void pause() {
        mediaContainer.setPlayerSelector(im.ene.toro.PlayerSelector.NONE);
    }

    @Override
    public void play() {
        // The resume index saved in initialize is used once: the container jumps to it and the
        // index is cleared before playback is enabled.
        if (pendingPlayPosition >= 0) mediaContainer.scrollToPosition(pendingPlayPosition);
        pendingPlayPosition = -1;
        mediaContainer.setPlayerSelector(im.ene.toro.PlayerSelector.DEFAULT);
    }

    @Override
    public void release() {
        // Each managed nested player has its state saved only if it is playing, then it is paused,
        // and every managed player is released. Finally the container is silenced.
        List<im.ene.toro.ToroPlayer> playables = mediaContainer.filterBy(Container.Filter.MANAGING);
        if (!playables.isEmpty()) {
            for (im.ene.toro.ToroPlayer p : playables) {
                if (p.isPlaying()) {
                    mediaContainer.savePlaybackInfo(p.getPlayerOrder(), p.getCurrentPlaybackInfo());
                    p.pause();
                }
                p.release();
            }
        }
        mediaContainer.setPlayerSelector(im.ene.toro.PlayerSelector.NONE);
    }

    /**
     * Gives Toro a cache key for each media order: the ShareMedia at that position, or null past
     * the end of the list.
     */
    static class MediaItemProvider implements im.ene.toro.CacheManager {

        final List<ShareMedia> items;

        MediaItemProvider(List<ShareMedia> items) {
            this.items = items;
        }

        @Override
        public Object getKeyForOrder(int position) {
            if (position < items.size()) return items.get(position);
            return null;
        }
    }

    /**
     * Adapter for the nested horizontal media list. It chooses a video or image holder per media
     * type and passes the same tap listener to each holder.
     */
    static class TimelineMediaAdapter extends RecyclerView.Adapter<FeedItemHolder> {
        final List<ShareMedia> mediaItems;
        private LayoutInflater inflater;
        private TapListener listener;

        TimelineMediaAdapter(List<ShareMedia> items, TapListener listener) {
            this.mediaItems = items;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(FeedItemHolder holder, int position) {
            // Holders are bound with their position as well as the media item.
            holder.bind(position, mediaItems.get(position));
        }

        @Override
        public FeedItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both holder types inflate the same nested layout and differ only in the holder
            // class.
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FeedItemHolder holder;
            // view types: 10 = video, 20 = photo
            switch (viewType) {
                case 10:
                    holder = new VideoHolder(inflater.inflate(R.layout.timeline_item_nested, parent, false));
                    break;
                case 20:
                    holder = new NestedImageHolder(inflater.inflate(R.layout.timeline_item_nested, parent, false));
                    break;
                default:
                    throw new IllegalArgumentException("Non supported view type: " + viewType);
            }
            // The listener can be null for pending shares, which turns off tap handling on every
            // media page.
            holder.setListener(listener);
            return holder;
        }

        @Override
        public int getItemCount() {
            // A null media list gives an empty carousel instead of an error.
            return mediaItems == null ? 0 : mediaItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            super.getItemViewType(position);
            // Media types other than video and photo throw, so such a media list cannot be shown.
            ShotType mediaType = mediaItems.get(position).getType();
            switch (mediaType) {
                case VIDEO_SHOT: return 10;
                case PHOTO_SHOT: return 20;
                default: throw new IllegalArgumentException("Non supported view mediaType: " + mediaType);
            }
        }

        @Override
        public void onViewRecycled(FeedItemHolder holder) {
            super.onViewRecycled(holder);
            // Media is cleared from holders as they are recycled, so a reused page does not keep
            // the previous item's content.
            holder.clearMedia();
        }
    }
}
