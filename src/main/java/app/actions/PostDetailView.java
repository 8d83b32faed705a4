/*
 * Binds a single post's detail screen: it looks up the views in the host activity, wires their
 * clicks, and fills them from the Share held in the post field. Reactions go through
 * ReactionHandler, whose listener calls back here to redraw the affected parts. VoteViewBinder
 * draws the vote buttons, the badge and the pulse animation. The expected order is bindViews
 * first, then either setPost followed by bindPost, or loadPost, which fetches the post and binds
 * it when it arrives. The comment count and the empty-comments hint are also updated from outside
 * through public methods.
 */
package app.actions;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.app.R;

import app.api.RetrofitClient;
import app.api.ResponseCallback;
import app.api.ShotApiService;
import app.dialog.ShotMenu;
import app.image.ImageHelper;
import app.model2.Comment2;
import app.model2.ReactionType;
import app.model2.Share;
import app.ui.base.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Response;

public class PostDetailView {

    private BaseActivity activity;
    private ReactionHandler reactionHandler;
    private VoteViewBinder voteViewBinder;

    LinearLayout dislikeLayout, likeLayout;
    TextView sendText, commentCount, likeCount, dislikeCount, priceText, userNameText, userTitleText, firstCommentHint;
    CircleImageView profileImage;
    ImageView mediaIcon, backButton, wowIcon, likeIcon, dislikeIcon, menuIcon, wowAnimation;
    Share post;
    RelativeLayout userProfileLayout;
    /**
     * Holds the last count read from the post's interaction counts, and keeps its previous value
     * when the post carries none.
     */
    private Long commentTotal = 0L;

    private String postId;
    private ShotApiService apiService;

    /**
     * Each reaction event redraws only what it changed: a like rebinds the whole post, dislikes
     * and saved votes redraw the vote buttons without animation, and wow events redraw the badge.
     */
    private ReactionHandler.ReactionListener reactionListener = new ReactionHandler.ReactionListener() {
        @Override
        public void onLikeUpdated(Share post) {
            bindPost();
        }

        @Override
        public void onDislikeUpdated(Share post) {
            updateLikeState(false);
        }

        // Cancelling the wow prompt leaves the view as it is.
        @Override
        public void onWowCancelled(Share post) {
        }

        @Override
        public void onVoteSaved(Share post) {
            updateLikeState(false);
        }

        @Override
        public void onWowConfirmed(Share post) {
            // The wow animation pulses before the badge is redrawn with the confirmed state.
            voteViewBinder.pulse(wowAnimation);
            updateWowState();
        }

        @Override
        public void onCommentPosted(Share post) {
            // After a comment is posted the wow animation is hidden and the badge redrawn.
            voteViewBinder.makeInvisible(wowAnimation);
            updateWowState();
        }
    };


    /**
     * The same string id goes to both helpers; loadPost takes its own numeric id.
     */
    public PostDetailView(BaseActivity activity, String postId) {
        this.activity = activity;
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        this.postId = postId;
        reactionHandler = new ReactionHandler(activity, this.reactionListener, postId);
        voteViewBinder = new VoteViewBinder(activity, postId);
    }

    public void bindPost() {
        // Skips binding when there is no activity or it is finishing, as when a post response
        // arrives after the user has left.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Needs post and the views from bindViews to be set, since post.getUser() is read without
        // a null check below.
        this.updateWowState();
        this.showCommentCount(post);
        ImageHelper.loadProfile(post.getUser(), profileImage);
        userNameText.setText(post.getUser().getName());
        // A blank or whitespace-only title hides the title view instead of leaving an empty line.
        if (post.getTitle() != null && !post.getTitle().trim().isEmpty()) {
            userTitleText.setVisibility(View.VISIBLE);
            userTitleText.setText(post.getTitle().trim());
        } else {
            userTitleText.setVisibility(View.GONE);
        }
        this.updateLikeState(false);
        ImageHelper.loadFullImage(post, mediaIcon);
    }

    private void updateLikeState(boolean isAmination) {
        voteViewBinder.updateVoteButtonsWithDesign(post, likeIcon, dislikeIcon, likeCount, dislikeCount, isAmination);
    }

    private void updateWowState() {
        voteViewBinder.updateBadge(post, wowIcon, priceText, null);
    }

    private void likePost() {
        // Each reaction first asks AppActions.requireLogin, and a false result stops the action
        // there.
        if (!AppActions.requireLogin(activity)) {
            return;
        }
        reactionHandler.toggleLike(post);
    }

    private void dislikePost() {
        if (!AppActions.requireLogin(activity)) {
            return;
        }
        reactionHandler.toggleDislike(post);
    }

    private void wowPost() {
        if (!AppActions.requireLogin(activity)) {
            return;
        }
        reactionHandler.promptWowPurchase(post);
    }

    public Share getPost() {
        return post;
    }

    private void setClickListeners() {

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likePost();
            }
        });

        dislikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dislikePost();
            }
        });

        wowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wowPost();
            }
        });

        mediaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image shares the post.
                AppActions.shareSinglePost(activity, post, postId);
            }
        });

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post != null) {
                    ShotMenu.showShotMenu(activity, post, new ShotMenu.ShotActionListener() {
                        @Override
                        public void onComplete() {
                            // Once a menu action completes, the screen closes through a back
                            // press.
                            activity.onBackPressed();
                        }
                    });
                }
            }
        });

        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile opens only when isOwned is false for the post.
                if (post != null && !post.isOwned())
                    AppActions.openUserProfile(post.getUser(), activity);
            }
        });
    }

    private void showCommentCount(Share post) {
        // If the counts are missing or have no COMMENTS entry, the shown number and commentTotal
        // stay unchanged.
        if (post.getInteractionCounts() != null && post.getInteractionCounts().get(ReactionType.COMMENTS) != null) {
            this.commentTotal = post.getInteractionCounts().get(ReactionType.COMMENTS).count;
            commentCount.setText(String.valueOf(commentTotal));
        }
    }


    public void loadPost(Long postId) {
        apiService.getShare(postId).enqueue(new ResponseCallback<Share>(activity) {
            @Override
            public void onSuccess(Response<Share> response) {
                // The response body replaces any post set earlier, and bindPost then redraws the
                // views from it.
                post = response.body();
                bindPost();
            }
        });
    }


    /**
     * Must run before bindPost, setCommentCount, updateEmptyState or hideFirstComment, since those
     * write to the fields looked up here; it also wires all click listeners.
     */
    public void bindViews() {
        likeLayout = activity.findViewById(R.id.linearLayoutLike);
        dislikeLayout = activity.findViewById(R.id.linearLayoutdisLike);
        RelativeLayout relativeLayoutMenu = activity.findViewById(R.id.relativeLayoutMenu);
        backButton = activity.findViewById(R.id.imageViewBack);
        menuIcon = activity.findViewById(R.id.iv_menu_cmt);
        wowAnimation = activity.findViewById(R.id.imageViewWOWAnimation);
        likeIcon = activity.findViewById(R.id.iv_like_cmt);
        dislikeIcon = activity.findViewById(R.id.iv_dislike_cmt);
        wowIcon = activity.findViewById(R.id.iv_wow_tl);
        ImageView commentIcon = activity.findViewById(R.id.iv_comment_md);
        mediaIcon = activity.findViewById(R.id.iv_media_cmt);
        sendText = activity.findViewById(R.id.textViewSendComment);
        sendText.setText(activity.getResources().getString(R.string.send));
        TextView titleTextView = activity.findViewById(R.id.tv_title_cmt);
        likeCount = activity.findViewById(R.id.tv_like_cmt);
        dislikeCount = activity.findViewById(R.id.tv_dislike_cmt);
        priceText = activity.findViewById(R.id.textviewWOWPrice);
        commentCount = activity.findViewById(R.id.tv_comment_md);
        firstCommentHint = activity.findViewById(R.id.tv_be_the_first_ac);
        profileImage = activity.findViewById(R.id.iv_profile);
        userNameText = activity.findViewById(R.id.tv_photo_user);
        userTitleText = activity.findViewById(R.id.tv_user_title);
        userProfileLayout = activity.findViewById(R.id.relativeLayoutUserProfil);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        setClickListeners();
    }

    public void setCommentCount(String s) {
        commentCount.setText(s);
    }

    public void updateEmptyState(List<Comment2> comments) {
        // When comments are present the hint is hidden. With none, it shows an owner-specific or
        // an invitation text, and with no post loaded yet it stays hidden.
        if (comments != null && comments.size() > 0) {
            firstCommentHint.setVisibility(View.GONE);
        } else if (this.post != null) {
            firstCommentHint.setVisibility(View.VISIBLE);
            if (this.post.isOwned()) {
                firstCommentHint.setText(activity.getResources().getString(R.string.tv_special_comment));
            } else {
                firstCommentHint.setText(activity.getResources().getString(R.string.be_the_first_to_leave));
            }
        } else {
            firstCommentHint.setVisibility(View.GONE);
        }
    }

    public void hideFirstComment() {
        firstCommentHint.setVisibility(View.GONE);
    }

    public void setPost(Share post) {
        this.post = post;
    }

}
