/*
 * Binds a post's reply comments into RecyclerView rows showing avatar, short time, the author's
 * name followed by the text, a like count, and delete and reply buttons. A like tap changes the
 * row at once and sends the holder's Interaction through sendCommentLike. On a server or network
 * error, revertLike finds the comment by id and reverses that change. Delete goes through a
 * confirmation dialog to deleteComment, which removes the row by id and hands the shorter list to
 * CommentsActivity. Tapping an @mention resolves the name through the API and opens that profile,
 * with a progress dialog shown while the call runs.
 */
package co.welmevia.adapter;

import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.app.CommentsActivity;
import co.welmevia.app.ProfileActivity;
import co.welmevia.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import app.ui.base.BaseActivity;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.api.ResponseCallback;
import app.model4.UsernameRequest;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.model2.Comment2;
import app.model2.Interaction;
import app.model2.ReactionType;
import app.model.ShortCount;
import app.actions.AppActions;
import app.dialog.DialogManager;
import app.dialog.ChoiceListener;
import app.image.ImageHelper;
import app.util.PrefsStore;
import app.util.AppFonts;
import app.util.TypefaceSpan;
import lib.text.span.ClickableText;

public class CommentReplyAdapter extends RecyclerView.Adapter<CommentReplyAdapter.CommentViewHolder> {
    /**
     * Used for resources, dialogs and analytics view names. When it is a CommentsActivity, it also
     * receives the reply and delete callbacks.
     */
    private BaseActivity activity;
    private ShotApiService apiService;
    /**
     * Sent as the user id on like and delete requests, and copied into voteState as the share id.
     */
    private Long currentUserId;
    /**
     * Passed to CommentsActivity in replyTo and setCommentsData.
     */
    private Long postId;
    /**
     * Rows follow this list's order, and adapter positions index it directly.
     */
    private List<Comment2> comments = new ArrayList<>();
    /**
     * Read once from PrefsStore when the adapter is built. Every view holder puts it in its
     * voteState as the user.
     */
    UserProfile currentUser;

    public CommentReplyAdapter(BaseActivity activity, Long currentUserId, Long postId) {
        this.activity = activity;
        this.currentUserId = currentUserId;
        this.postId = postId;
        // Only openProfileByUsername uses this service. Like and delete requests build a fresh one
        // for each call.
        this.apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        this.currentUser = PrefsStore.getUser(activity);
    }

    @Override
    public void onViewRecycled(CommentViewHolder holder) {
        super.onViewRecycled(holder);
        // A reused row starts with no picture, not the previous user's, until loadProfile sets the
        // new one.
        holder.profileImage.setImageDrawable(null);
    }

    @Override
    public int getItemCount() {
        return this.comments.size();
    }

    /**
     * Inserting at index i keeps the incoming order and puts the whole batch before the current
     * rows: [C] plus [A, B] gives [A, B, C]. A null list changes nothing and sends no refresh.
     */
    public void prependComments(List<Comment2> comments) {
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                this.comments.add(i, comments.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adding from the last element to index 0 ends in the input's order: [A, B] first adds B to
     * get [B], then A to get [A, B]. A null list leaves the adapter empty without calling
     * notifyDataSetChanged.
     */
    public void setComments(List<Comment2> comments) {
        clearComments();
        if (comments != null) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                this.comments.add(0, comments.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the RecyclerView itself. setComments notifies only after refilling.
     */
    public void clearComments() {
        if (this.comments == null) {
            this.comments = new ArrayList<>();
        }
        this.comments.clear();
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        final Comment2 item = this.comments.get(position);
        ImageHelper.loadProfile(item.getUser(), holder.profileImage);
        holder.prettyTimeText.setText(item.getCompactTime());
        // Defaults to 0 for a comment with no count object, and updateLikeView receives this
        // value.
        Long likeCount = Long.valueOf(0);
        if (item.getLikeCount() != null) {
            likeCount = item.getLikeCount().count;
            if (item.getLikeCount().count.longValue() != 0) {
                // updateLikeView below replaces this text with the plain count number.
                holder.likeCountText.setText(String.valueOf(item.getLikeCount()));
                holder.likeCountText.setVisibility(View.VISIBLE);
            } else {
                holder.likeCountText.setVisibility(View.INVISIBLE);
            }
        }
        updateLikeView(item.isLiked(), holder, likeCount);
        // Owned and deletable comments both show the button, but its click acts only when
        // isDeletable is true.
        if (item.isOwned()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else if (item.isDeletable()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.deleteButton.setText(this.activity.getResources().getString(R.string.delete_comment_button));
        holder.replyButton.setText(this.activity.getResources().getString(R.string.string_reply));
        // Like, delete and reply handlers are attached only when the comment has an id. The like
        // and delete requests are keyed by that id.
        if (this.comments.get(position).getId() != null) {
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShortCount shortCount;
                    // Updates the UI before the server answers: unliking 5 shows 4 and liking 5
                    // shows 6, and a missing count counts as 0. voteState is set before the send
                    // because it is the request body and the callback reads its type. item is the
                    // comment this row shows, even after a row above it was removed.
                    if (item.isLiked()) {
                        holder.voteState.setType(ReactionType.NONE);
                        holder.voteState.setShareId(CommentReplyAdapter.this.currentUserId);
                        // Stays disabled until the like request answers, so a second tap cannot
                        // send a request while one is pending.
                        holder.likeLayout.setEnabled(false);
                        CommentReplyAdapter.this.sendCommentLike(CommentReplyAdapter.this.currentUserId, item.getId(), holder);
                        item.setLiked(false);
                        shortCount = new ShortCount(item.getLikeCount() == null ? 0L : item.getLikeCount().count);
                        shortCount.count = Long.valueOf(shortCount.count.longValue() - 1);
                        item.setLikeCount(shortCount);
                        CommentReplyAdapter.this.updateLikeView(false, holder, shortCount.count);
                        return;
                    }
                    holder.voteState.setType(ReactionType.LIKE);
                    holder.voteState.setShareId(CommentReplyAdapter.this.currentUserId);
                    holder.likeLayout.setEnabled(false);
                    CommentReplyAdapter.this.sendCommentLike(CommentReplyAdapter.this.currentUserId, item.getId(), holder);
                    shortCount = new ShortCount(item.getLikeCount() == null ? 0L : item.getLikeCount().count);
                    shortCount.count = Long.valueOf(shortCount.count.longValue() + 1);
                    item.setLikeCount(shortCount);
                    item.setLiked(true);
                    CommentReplyAdapter.this.updateLikeView(true, holder, shortCount.count);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isDeletable()) {
                        // The bound position is passed on, but deleteComment locates the row by
                        // id, not by this position.
                        confirmDelete(item.getId(), position);
                    }
                }
            });
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reply does nothing outside CommentsActivity. Inside it, replyTo receives
                    // this post's id and the comment's author.
                    if (CommentReplyAdapter.this.activity instanceof CommentsActivity) {
                        ((CommentsActivity) CommentReplyAdapter.this.activity).replyTo(CommentReplyAdapter.this.postId,item.getUser());
                    }


                }
            });
        }
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the move from this screen's view name to the profile view before opening
                // it.
                Analytics.navigate(CommentReplyAdapter.this.activity.getViewName(), ViewName.UserProfile);
                AppActions.openUserProfile(item.getUser(), CommentReplyAdapter.this.activity);
            }
        });
        // The shown text is the author's username, a space, then the comment. The username part
        // gets the medium font span.
        final ClickableText clickableText = new ClickableText(item.getUser().getUsername() + " " + item.getText());
        clickableText.addSpan(item.getUser().getUsername(), new ClickableText.ClickListener() {
            @Override
            public Object createSpan() {
                return new TypefaceSpan(AppFonts.getInstance(CommentReplyAdapter.this.activity).sfMedium);
            }
        });
        // The text is split on @, and each non-empty piece becomes @ plus its characters up to the
        // first space. For "@ann hi @bob" the pieces are "", "ann hi " and "bob", giving @ann and
        // @bob; the empty piece is skipped.
        if (item.getText().indexOf("@") > -1) {
            final String[] words= item.getText().split("@");
            final List<String> finalWords=new ArrayList<String>();
            
            for(int i=0;i<words.length;i++){
                if(!words[i].isEmpty()) {
                    if(words[i].indexOf(" ")>-1){
                        String x=words[i].substring(0, words[i].indexOf(" "));
                        finalWords.add("@"+x);
                    }else {
                        finalWords.add("@" + words[i]);
                    }
                }
            }
            // Each mention gets two spans, added separately: one clickable and one coloured.
            for (final String mention : finalWords) {
                clickableText.addSpan(mention, new ClickableText.ClickListener() {
                    @Override
                    public Object createSpan() {
                        // The movement method is set only when a mention span is created, so rows
                        // without mentions get no link handling from here.
                        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Needs at least two characters after the @. "@a" is ignored,
                                // while "@ab" opens user "ab" once substring(1) drops the @.
                                if (mention != null && mention.length() > 2) {
                                    String userName = mention;
                                    userName = userName.substring(1);
                                    openProfileByUsername(userName);
                                }
                            }
                        };

                        return clickableSpan;                    }
                });
                clickableText.addSpan(mention, new ClickableText.ClickListener() {@Override
                    public Object createSpan() {
                        return new ForegroundColorSpan(activity.getResources().getColor(R.color.color_56B5F0));
                    }
                });
            }
        

        }
        holder.textView.setText(clickableText);
    }

    /**
     * Liked rows get the semibold font, the selected icon and the selected_tab_profil_border
     * colour. Unliked rows get the medium font, the plain icon and selected_tab. In each branch
     * the second setTextColor replaces the first. The typeface is loaded from assets on every
     * call.
     */
    private void updateLikeView(boolean isLiked, CommentViewHolder holder, Long currentLikeCount) {
        if (isLiked) {
            Typeface typefaceSemiBold = Typeface.createFromAsset(this.activity.getAssets(), this.activity.getString(R.string.font_sfuitext_semibold));
            holder.likeCountText.setTextColor(this.activity.getResources().getColor(R.color.timeline_like_dislike_comment_count_isliked));
            holder.likeCountText.setTypeface(typefaceSemiBold);
            holder.likeCountText.setText(String.valueOf(currentLikeCount));
            holder.likeIcon.setImageResource(R.drawable.ic_up_selected);
            holder.likeCountText.setTextColor(this.activity.getResources().getColor(R.color.selected_tab_profil_border));
        } else {
            Typeface typefaceMedium = Typeface.createFromAsset(this.activity.getAssets(), this.activity.getString(R.string.font_sfuitext_medium));
            holder.likeCountText.setTextColor(this.activity.getResources().getColor(R.color.timeline_like_dislike_comment_count_isliked));
            holder.likeCountText.setTypeface(typefaceMedium);
            holder.likeIcon.setImageResource(R.drawable.ic_up);
            holder.likeCountText.setText(String.valueOf(currentLikeCount));
            holder.likeCountText.setTextColor(this.activity.getResources().getColor(R.color.selected_tab));
        }if(currentLikeCount!=0){
            holder.likeCountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request sends holder.voteState. Analytics records true on success and false on a server
     * or network error, for the LIKE or NONE type. An error re-enables the like button and undoes
     * the change shown before the answer.
     */
    private void sendCommentLike(Long currentUserId, Long commentId, final CommentViewHolder holder) {
        // A new ShotApiService is created for each like. The callbacks read the type from
        // holder.voteState when the answer arrives, not from a saved copy.
        RetrofitClient.getRetrofit().create(ShotApiService.class).addCommentInteraction(currentUserId, commentId, holder.voteState).enqueue(new ResponseCallback<Void>(this.activity) {
            @Override
            public void onSuccess(Response<Void> response) {
                if (holder.voteState.getType().equals(ReactionType.LIKE)) {
                    Analytics.commentUpOn(true);
                } else if (holder.voteState.getType().equals(ReactionType.NONE)) {
                    Analytics.commentUpOff(true);
                }
                // Only success re-enables the button here. Both error paths re-enable it through
                // revertLike.
                holder.likeLayout.setEnabled(true);
            }

            @Override
            protected void showError(String status, String error) {
                if (holder.voteState.getType().equals(ReactionType.LIKE)) {
                    Analytics.commentUpOn(false);
                } else if (holder.voteState.getType().equals(ReactionType.NONE)) {
                    Analytics.commentUpOff(false);
                }
                // Reverted before the base class shows the error.
                revertLike(commentId, holder);
                super.showError(status, error);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                if (holder.voteState.getType().equals(ReactionType.LIKE)) {
                    Analytics.commentUpOn(false);
                } else if (holder.voteState.getType().equals(ReactionType.NONE)) {
                    Analytics.commentUpOff(false);
                }
                revertLike(commentId, holder);
                super.handleNetworkError(t);
            }
        });

    }

    /**
     * Re-enables the button first, even if the comment is gone. The reverse step reads the request
     * type. After a failed like shown at 6, liked becomes false and the count 5. After a failed
     * unlike shown at 4, liked becomes true and the count 5. notifyItemChanged then redraws that
     * row from the comment.
     */
    private void revertLike(Long commentId, CommentViewHolder holder) {
        holder.likeLayout.setEnabled(true);
        // Looked up by id because the row may have moved while the request ran. A result of -1
        // means it is no longer in the list.
        int index = AppActions.indexOfCategory(this.comments, commentId);
        if (index == -1) {
            return;
        }
        Comment2 comment = this.comments.get(index);
        long count = comment.getLikeCount() == null ? 0L : comment.getLikeCount().count;
        if (holder.voteState.getType().equals(ReactionType.LIKE)) {
            comment.setLiked(false);
            count = count - 1;
        } else {
            comment.setLiked(true);
            count = count + 1;
        }
        comment.setLikeCount(new ShortCount(count));
        notifyItemChanged(index);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CommentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment_reply, viewGroup, false));
    }

    /**
     * Shows the deleteComment option dialog. Only Delete runs the request, and Cancel does
     * nothing.
     */
    private void confirmDelete(final Long commentId, final int position) {
        final int i = position;
        this.activity.getHelper().showOptionAlert(DialogManager.deleteComment, this.activity.getString(R.string.warning), this.activity.getString(R.string.delete_comment_text), this.activity.getString(R.string.delete), this.activity.getString(R.string.cancel), true, new ChoiceListener() {
            @Override
            public void onContinue() {
                CommentReplyAdapter.this.deleteComment(commentId, i);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void deleteComment(final Long commentId, final int position) {
        // Each delete builds its own service, and the list changes only after the server confirms.
        RetrofitClient.getRetrofit().create(ShotApiService.class).deleteShareComment(this.currentUserId, commentId).enqueue(new ResponseCallback<Void>(this.activity) {
            @Override
            public void onSuccess(Response<Void> response) {
                Analytics.commentDelete(true);
                // The row of the deleted comment is removed only if its id is still in the list.
                // The activity then gets the shortened list for this post.
                int index = AppActions.indexOfCategory(CommentReplyAdapter.this.comments, commentId);
                if (index != -1) {
                    CommentReplyAdapter.this.comments.remove(index);
                    CommentReplyAdapter.this.notifyItemRemoved(index);
                    if (CommentReplyAdapter.this.activity instanceof CommentsActivity) {
                        ((CommentsActivity) CommentReplyAdapter.this.activity).setCommentsData(CommentReplyAdapter.this.postId, CommentReplyAdapter.this.comments, true);
                    }
                }
            }

            @Override
            protected void showError(String status, String error) {
                // On either failure the list is left as it is and the row stays.
                super.showError(status, error);
                Analytics.commentDelete(false);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                Analytics.commentDelete(false);
            }
        });
    }

    /**
     * The progress dialog shown here is dismissed in onSuccess. Logged-out users go through the
     * setUsernameNoCache call instead of setUsername.
     */
    private void openProfileByUsername(String userName) {
        this.activity.getHelper().showProgress(this.activity.getString(R.string.please_wait));
        UsernameRequest userNameRequest=new UsernameRequest();
        userNameRequest.setUsername(userName);
        Call<UserSummary> call;
        if(!AppActions.isLoggedIn(activity)) {
            call=this.apiService.setUsernameNoCache(userNameRequest); }else{
            call=this.apiService.setUsername(userNameRequest);
        }
        call.enqueue(new ResponseCallback<UserSummary>(this.activity) {
            @Override
            public void onSuccess(Response<UserSummary> response) {
                CommentReplyAdapter.this.activity.getHelper().dismissProgress();
                // The profile is opened by the id in the returned user summary.
                ProfileActivity.startWithUserId(activity, ((UserSummary) response.body()).getUser().getId());
            }
        });
    }


    /**
     * Caches the row's views and a per-row Interaction that carries the current user, the share id
     * and the reaction type of the next like request.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView deleteButton;
        TextView replyButton;
        ImageView likeIcon;
        TextView likeCountText;
        CircleImageView profileImage;
        LinearLayout likeLayout;
        TextView prettyTimeText;
        TextView textView;

        /**
         * Every like request from this row reuses this object. Its type is rewritten on each tap
         * and read again by the callbacks.
         */
        Interaction voteState;

        private CommentViewHolder(View itemView) {
            super(itemView);
            this.profileImage = itemView.findViewById(R.id.iv_profile_cmt);
            this.textView = itemView.findViewById(R.id.tv_comment_reply_text);
            this.prettyTimeText = itemView.findViewById(R.id.textViewCommentReplyPrettyTime);
            this.deleteButton = itemView.findViewById(R.id.textViewDeleteCommentReply);
            this.replyButton = itemView.findViewById(R.id.textViewCommentChildReply);
            this.likeIcon = itemView.findViewById(R.id.imageViewUpComment);
            this.likeCountText = itemView.findViewById(R.id.textviewCommentUpCount);
            this.likeLayout = itemView.findViewById(R.id.likeLinearLayout);
            this.voteState = new Interaction();
            this.voteState.setUser(currentUser);
        }
    }
}
