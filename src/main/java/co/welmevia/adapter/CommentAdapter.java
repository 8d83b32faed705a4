/*
 * Binds a list of comments into RecyclerView rows, each with an avatar, text with a clickable
 * author name and @mentions, a like toggle, edit, delete and reply actions, a load-more header on
 * the first row, and a nested replies list. A like tap updates the row at once, and sendVote then
 * sends it to the server; a failure rolls it back through revertVote. Outside updates such as
 * updateReplies, replaceComment, updateCommentText and removeComment find their row by comment id
 * through indexOfComment and refresh only that row. Deletion runs confirmDelete, then
 * deleteComment, and replies are paged in by loadReplies.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.app.CommentEditActivity;
import co.welmevia.app.CommentsActivity;
import co.welmevia.app.ProfileActivity;
import co.welmevia.app.R;

import app.actions.AppActions;
import app.ui.base.BaseActivity;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.image.ImageHelper;
import app.model.ShortCount;
import app.model2.Comment2;
import app.model2.Interaction;
import app.model2.ReactionType;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.UsernameRequest;
import app.util.AppFonts;
import app.util.PrefsStore;
import app.util.TypefaceSpan;

import lib.text.span.ClickableText;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

  /**
   * Live list behind the rows, in display order. It is public and returned by getComments, so code
   * that changes it directly must also send the adapter's notify calls.
   */
  public List<Comment2> comments = new ArrayList<>();
  private BaseActivity activity;
  /**
   * Passed as the first id to the vote, delete and reply-loading calls, and stored as the share id
   * on each vote.
   */
  private Long userId;

  /**
   * Used by openProfile and loadReplies; sendVote and deleteComment each create their own service
   * instance.
   */
  private ShotApiService commentApi;

  /**
   * Read from PrefsStore once, in the constructor, and attached as the user on every holder's
   * voteState.
   */
  private UserProfile session;

  public CommentAdapter(BaseActivity activity, Long userId) {
    this.activity = activity;
    this.userId = userId;
    session = PrefsStore.getUser(activity);
    commentApi = RetrofitClient.getRetrofit().create(ShotApiService.class);

  }

  /**
   * Sends the holder's voteState, whose type the like click handler set beforehand. On success it
   * logs analytics and re-enables the like button, keeping the counts already shown. On a server
   * error or network failure it logs a failed event and calls revertVote to undo the change. The
   * analytics branch reads the vote type when the callback runs.
   */
  private void sendVote(Long shareId, Long commentId, CommentViewHolder holder) {
    final ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);
    api.addCommentInteraction(shareId, commentId, holder.voteState).enqueue(new ResponseCallback<Void>(activity) {
      @Override
      protected void showError(String errTitle, String err) {
        // LIKE means a like was being added; NONE means a like was being removed.
        if(holder.voteState.getType().equals(ReactionType.LIKE)){
            Analytics.commentUpOn(false);
        }else if(holder.voteState.getType().equals(ReactionType.NONE)){
            Analytics.commentUpOff(false);
        }
        revertVote(commentId, holder);
        super.showError(errTitle, err);
      }

      @Override
      public void onSuccess(Response<Void> response) {
        if(holder.voteState.getType().equals(ReactionType.LIKE)){
            Analytics.commentUpOn(true);
        }else if(holder.voteState.getType().equals(ReactionType.NONE)){
            Analytics.commentUpOff(true);
        }
        holder.likeLayout.setEnabled(true);
      }

        @Override
        protected void handleNetworkError(Throwable t) {
            if(holder.voteState.getType().equals(ReactionType.LIKE)){
                Analytics.commentUpOn(false);
            }else if(holder.voteState.getType().equals(ReactionType.NONE)){
                Analytics.commentUpOff(false);
            }
            revertVote(commentId, holder);
            super.handleNetworkError(t);
        }
    });
  }

  /**
   * Undoes the count and flag that the click handler changed before the server answered. The row
   * is found again by id, not by the holder, because the list may have shifted meanwhile. A LIKE
   * vote is undone by unliking and subtracting one; any other type by liking and adding one.
   * Example: count 4 was raised to 5 on a like tap; after a failure it goes back to 4 and liked
   * becomes false. notifyItemChanged then rebinds the row from the model.
   */
  private void revertVote(Long commentId, CommentViewHolder holder) {
    // Re-enabled before the lookup so the button works again even if the comment has since been
    // removed.
    holder.likeLayout.setEnabled(true);
    int index = indexOfComment(commentId);
    if (index == -1) {
      return;
    }
    Comment2 c = comments.get(index);
    long count = c.getLikeCount() == null ? 0L : c.getLikeCount().count;
    if (holder.voteState.getType().equals(ReactionType.LIKE)) {
      c.setLiked(false);
      count = count - 1;
    } else {
      c.setLiked(true);
      count = count + 1;
    }
    c.setLikeCount(new ShortCount(count));
    notifyItemChanged(index);
  }

  /**
   * Styles the like counter: semibold font and the selected icon when liked, medium font and the
   * plain icon otherwise. The count text is always written. Visibility is only switched on for a
   * non-zero count and is never hidden here, so a zero count keeps whatever visibility
   * onBindViewHolder gave it.
   */
  private void bindLikeState(boolean likeState, CommentViewHolder holder, Long likeCount){
    if(likeState){
      Typeface mFont = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.font_sfuitext_semibold));
      holder.upCount.setTextColor(activity.getResources().getColor(R.color.timeline_like_dislike_comment_count_isliked));
      holder.upCount.setTypeface(mFont);
      holder.upCount.setText(String.valueOf(likeCount));
      holder.upIcon.setImageResource(R.drawable.ic_up_selected);
      holder.upCount.setTextColor(activity.getResources().getColor(R.color.selected_tab_profil_border));
    }else{
      Typeface mFont = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.font_sfuitext_medium));
      holder.upCount.setTextColor(activity.getResources().getColor(R.color.timeline_like_dislike_comment_count_isliked));
      holder.upCount.setTypeface(mFont);
      holder.upIcon.setImageResource(R.drawable.ic_up);
      holder.upCount.setText(String.valueOf(likeCount));
      holder.upCount.setTextColor(activity.getResources().getColor(R.color.selected_tab));
    }
    if(likeCount!=0){
      holder.upCount.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Caches one row's views together with per-row state that the click handlers and callbacks read
   * and change after binding.
   */
  public class CommentViewHolder extends RecyclerView.ViewHolder {

    CircleImageView profileImage;
    TextView commentText;
    LinearLayout likeLayout;
    TextView upCount;
    ImageView upIcon;
    TextView prettyTime;
    TextView deleteButton;
    TextView editButton;
    TextView replyButton;
    RecyclerView repliesList;
    LinearLayout commentCountLayout;
    TextView commentCountText;
    /**
     * One Interaction per holder, reused for every vote from this row. The like click handler sets
     * its type and share id just before sendVote.
     */
    Interaction voteState;


    LinearLayout replyCountLayout;
    TextView replyCountText;

    /**
     * Whether the nested replies list is shown. The reply-count click flips it once there are no
     * hidden replies left to load.
     */
    boolean repliesExpanded = false;
    /**
     * Count of replies not yet loaded for this row, computed in onBindViewHolder.
     */
    int replyCount = 0;

    private CommentViewHolder(View v) {
      super(v);
      profileImage = v.findViewById(R.id.iv_profile_cmt);
      commentText = v.findViewById(R.id.tv_comment_text);
      likeLayout = v.findViewById(R.id.likeLinearLayout);
      upIcon = v.findViewById(R.id.imageViewUpComment);
      LinearLayout commentLayout = v.findViewById(R.id.comment_layout);
      upCount = v.findViewById(R.id.textviewCommentUpCount);
      prettyTime = v.findViewById(R.id.textViewPrettyTime);
      deleteButton = v.findViewById(R.id.textViewDeleteComment);
      editButton = v.findViewById(R.id.textViewEditComment);
      replyButton = v.findViewById(R.id.textViewParentCommentReply);
      replyCountLayout = v.findViewById(R.id.linearLayoutCommentReplyCount);
      replyCountText = v.findViewById(R.id.textViewReplyCount);
      repliesList = v.findViewById(R.id.recyclerViewCommentReply);
      commentCountLayout = v.findViewById(R.id.linearLayoutCommentCount);
      commentCountText = v.findViewById(R.id.textViewCommentCount);

      voteState = new Interaction();
      voteState.setUser(session);
    }
  }

  @Override
  public CommentAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
    return new CommentViewHolder(view);
  }

  @Override
  public void onViewRecycled(CommentViewHolder holder) {
    super.onViewRecycled(holder);
    // Clears the old avatar so a reused row does not show the previous author's picture while the
    // new one loads.
    holder.profileImage.setImageDrawable(null);
  }

  /**
   * Replaces the reply list of the matching comment. When decrement is true it also lowers the
   * reply count by one, treating null as 0 and clamping at 0. Examples: 3 becomes 2; null becomes
   * 0, then -1, then is clamped back to 0. An unknown id does nothing.
   */
  public void updateReplies(Long commentId, List<Comment2> replies, boolean decrement) {
    int index = indexOfComment(commentId);
    if (index != -1) {
      Comment2 c = this.comments.get(index);
      c.setReplies(replies);

      // update reply count
      if (decrement) {
        if(c.getReplyCount() == null){
          c.setReplyCount(0L);
        }
        c.setReplyCount(c.getReplyCount() -1);
        if (c.getReplyCount() < 0) {
          c.setReplyCount(0L);
        }
      }
      // Writes back the same object; the notify call is what makes the row rebind.
      comments.set(index, c);
      notifyItemChanged(index);
    }
  }

  /**
   * Swaps in the new object at the position of the comment with the same id; a comment not in the
   * list is ignored.
   */
  public void replaceComment(Comment2 comment) {
    int index = indexOfComment(comment.getId());
    if (index != -1) {
      comments.set(index, comment);
      notifyItemChanged(index);
    }
  }

  public void updateCommentText(Long commentId, String commentText) {
    int index = indexOfComment(commentId);
    if (index != -1) {
      Comment2 c = this.comments.get(index);
      c.setText(commentText);
      comments.set(index, c);
      notifyItemChanged(index);
    }
  }

  /**
   * Removes the row by id with notifyItemRemoved, so only that row animates out and later rows
   * move up by one.
   */
  public void removeComment(Long commentId) {
    int index = indexOfComment(commentId);
    if (index != -1) {
      this.comments.remove(index);
      notifyItemRemoved(index);
    }
  }

  /**
   * Linear scan comparing each comment's id with equals; returns the first match, or -1 when
   * nothing matches.
   */
  private int indexOfComment(Long id) {
    for (int i = 0; i < comments.size(); i += 1) {
      if (comments.get(i).getId().equals(id)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The id is the position itself, so it changes whenever rows are inserted or removed above.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemCount() {
    return comments.size();
  }

  /**
   * Shows a two-button warning dialog; only the continue choice deletes, and cancel does nothing.
   */
  private void confirmDelete(final Long commentId, final int position) {
    activity.getHelper()
        .showOptionAlert(DialogManager.deleteComment, activity.getString(R.string.warning), activity.getString(R.string.delete_comment_text),
            activity.getString(R.string.delete), activity.getString(R.string.cancel), true, new ChoiceListener() {
              @Override
              public void onContinue() {
                deleteComment(commentId, position);
              }

              @Override
              public void onCancel() {

              }
            });
  }

  /**
   * Appends at the end and refreshes the whole list; null is ignored.
   */
  public void addComment(Comment2 c) {
    if (c != null) {
      this.comments.add(c);
      notifyDataSetChanged();
    }
  }

  /**
   * Inserts the given comments at the top in their given order: the i-th item goes to index i, so
   * [a, b] in front of [x] gives [a, b, x]. Null is ignored.
   */
  public void prependComments(List<Comment2> comments) {
    if (comments != null) {
      for (int i = 0; i < comments.size(); i += 1) {
        this.comments.add(i, comments.get(i));
      }
      notifyItemRangeInserted(0, comments.size());
    }
  }

  /**
   * Replaces all comments. The input is copied first because the caller may pass this adapter's
   * own live list, which clearComments would otherwise empty. Inserting from last to first at
   * index 0 keeps the order: [a, b, c] adds c, then b, then a, giving [a, b, c]. A null or empty
   * input leaves the current list unchanged.
   */
  public void setComments(List<Comment2> c) {
    if (c != null) {
      if (c.size() > 0) {
        List<Comment2> cmts = new ArrayList<>(c);
        clearComments();
        for (int i = cmts.size() - 1; i >= 0; i -= 1) {
          comments.add(0, cmts.get(i));
        }
        notifyDataSetChanged();
      }
    }
  }

  public List<Comment2> getComments() {
    return comments;
  }

  /**
   * Empties the list, recreating it if null, without notifying; callers notify afterwards.
   */
  public void clearComments() {
    if (comments == null) {
      comments = new ArrayList<>();
    }
    comments.clear();
  }

  /**
   * Calls the delete API. On success the comment is found again by id through AppActions, because
   * rows may have moved since the dialog opened; it is removed, all rows are refreshed, and the
   * hosting CommentsActivity lowers its count. On failure only a failed analytics event is logged
   * and the list is left as it is.
   */
  private void deleteComment(final Long commentId, final int pos) {
    ShotApiService commentApi = RetrofitClient.getRetrofit().create(ShotApiService.class);
    commentApi.deleteShareComment(userId, commentId).enqueue(new ResponseCallback<Void>(activity) {
      @Override
      protected void showError(String errTitle, String err) {
        super.showError(errTitle, err);
          Analytics.commentDelete(false);
      }

      @Override
      public void onSuccess(Response<Void> response) {
          Analytics.commentDelete(true);
        int index = AppActions.indexOfCategory(comments, commentId);
        if (index != -1) {
          comments.remove(index);
          notifyDataSetChanged();
        }

        if (activity instanceof CommentsActivity) {
          ((CommentsActivity) activity).decrementCommentCount();
        }
      }

        @Override
        protected void handleNetworkError(Throwable t) {
            super.handleNetworkError(t);
            Analytics.commentDelete(false);
        }
    });
  }

  /**
   * Turns a mentioned username into a user with an API call, showing a progress dialog, and on
   * success opens ProfileActivity with the returned user's id. When the user is logged out, the
   * no-cache endpoint is used.
   */
  private void openProfile(String username) {
    activity.getHelper().showProgress(activity.getString(R.string.please_wait));
    UsernameRequest request = new UsernameRequest();
    request.setUsername(username);
    Call<UserSummary> call;
    if (!AppActions.isLoggedIn(activity)) {
      call = commentApi.setUsernameNoCache(request);
    } else {
      call = commentApi.setUsername(request);
    }
    call.enqueue(new ResponseCallback<UserSummary>(activity) {
      @Override
      public void onSuccess(Response<UserSummary> response) {
        activity.getHelper().dismissProgress();
        ProfileActivity.startWithUserId(activity, response.body().getUser().getId());
      }
    });
  }

  @Override
  public void onBindViewHolder(final CommentAdapter.CommentViewHolder holder, final int position) {

    final Comment2 comment = this.comments.get(position);
    Long anotherUserId;
    // Only the first row can show the load-more header, and only when its comment reports more
    // comments. Tapping it asks CommentsActivity to load them and hides the header.
    if (position == 0) {
      if (comment.isHasNext()) {
        holder.commentCountLayout.setVisibility(View.VISIBLE);
        holder.commentCountLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (activity instanceof CommentsActivity) {
              ((CommentsActivity) activity).loadMoreComments();
              holder.commentCountLayout.setVisibility(View.GONE);
            }
          }
        });
      } else {
        holder.commentCountLayout.setVisibility(View.GONE);
      }

      // For row 0 the previous author is set to the row's own author; the position check below
      // shows the avatar anyway.
      anotherUserId = comment.getUser().getId();
    } else {
      // The previous row's author is used to group consecutive comments from one author under a
      // single avatar. Example: authors A, A, B show avatars on rows 0 and 2; row 1 is set
      // INVISIBLE, which keeps the avatar's space.
      anotherUserId = this.comments.get(position - 1).getUser().getId();
      holder.commentCountLayout.setVisibility(View.GONE);
    }

    if (comment.getRemainingCount() != null) {
      holder.commentCountText.setText(activity.getResources().getString(R.string.string_load_more_comments, comment.getRemainingCount().toString()));
    }


    // the avatar is only shown when the previous comment has another author
    if (position == 0 || !comment.getUser().getId().equals(anotherUserId)) {
      holder.profileImage.setVisibility(View.VISIBLE);
      ImageHelper.loadProfile(comment.getUser(), holder.profileImage);
    } else {
      holder.profileImage.setVisibility(View.INVISIBLE);
    }

    // Stays 0 when the comment has no count; the value is passed to bindLikeState, which
    // overwrites the text set just below.
    Long likeCount =0L;

    if(comment.getLikeCount()!=null){
      likeCount = comment.getLikeCount().count;

      if(comment.getLikeCount().count!=0){
          holder.upCount.setText(""+comment.getLikeCount());
          holder.upCount.setVisibility(View.VISIBLE);
      }else{
        holder.upCount.setVisibility(View.INVISIBLE);
      }
    }

    bindLikeState(comment.isLiked(), holder, likeCount);

    holder.prettyTime.setText(comment.getCompactTime());

    if (comment.isOwned()) {
      holder.editButton.setVisibility(View.VISIBLE);
      holder.deleteButton.setVisibility(View.VISIBLE);
    } else if (comment.isDeletable()) {
      holder.editButton.setVisibility(View.GONE);
      holder.deleteButton.setVisibility(View.VISIBLE);
    } else {
      holder.editButton.setVisibility(View.GONE);
      holder.deleteButton.setVisibility(View.GONE);
    }

    holder.editButton.setText(activity.getResources().getString(R.string.edit_comment_button));
    holder.deleteButton.setText(activity.getResources().getString(R.string.delete_comment_button));

    holder.replyButton.setText(activity.getResources().getString(R.string.string_reply));

    if (this.comments.get(position).getId() != null) {

      holder.likeLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Uses the holder's current position rather than the bind-time one, since rows may have
          // moved since binding. NO_POSITION means the row is being removed.
          int pos = holder.getAdapterPosition();
          if (pos == RecyclerView.NO_POSITION) {
            return;
          }
          Comment2 cmt = CommentAdapter.this.comments.get(pos);
          // Updates the count optimistically before the server answers. The button stays disabled
          // until sendVote answers; a failure reverts it. A missing count counts as 0.
          if (cmt.isLiked())   {

            // The type is set before sendVote because the request sends this holder's voteState.
            // Example: a liked comment with count 3 shows 2 and the plain icon at once.
            holder.voteState.setType(ReactionType.NONE);
            holder.voteState.setShareId(userId);
            holder.likeLayout.setEnabled(false);
            sendVote(CommentAdapter.this.userId, cmt.getId(), holder);
            cmt.setLiked(false);
            // A new ShortCount is built instead of changing the stored one.
            ShortCount shortCount = new ShortCount(cmt.getLikeCount() == null ? 0L : cmt.getLikeCount().count);
            shortCount.count = shortCount.count-1;
            cmt.setLikeCount(shortCount);
            bindLikeState(false, holder, shortCount.count);
          } else{

            // Like path, mirror of the one above: count 3 shows 4 with the selected icon before
            // the server answers.
            holder.voteState.setType(ReactionType.LIKE);
            holder.voteState.setShareId(userId);
            holder.likeLayout.setEnabled(false);
            sendVote(CommentAdapter.this.userId, cmt.getId() , holder);

            ShortCount shortCount = new ShortCount(cmt.getLikeCount() == null ? 0L : cmt.getLikeCount().count);
            shortCount.count = shortCount.count+1;
            cmt.setLikeCount(shortCount);
            cmt.setLiked(true);
            bindLikeState(true, holder, shortCount.count);
          }
        }
      });

      holder.editButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Ownership is checked again at tap time; the editor gets the bind-time position and the
          // comment object.
          if (comment.isOwned()) {
            CommentEditActivity.start(activity, userId, position, comment);
          }
        }
      });

      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Deletion is allowed for any deletable comment, not only owned ones; the bind-time
          // position goes to the dialog.
          if (comment.isDeletable()) {
            confirmDelete(comment.getId(), position);
          }
        }
      });

      // Hands the comment id and its author to CommentsActivity to start a reply.
      holder.replyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (activity instanceof CommentsActivity) {
            ((CommentsActivity) activity).replyTo(comment.getId(), comment.getUser());
          }
        }
      });
    }

    // Logs navigation analytics, then opens the author's profile.
    holder.profileImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics.navigate(activity.getViewName(), ViewName.UserProfile);
        AppActions.openUserProfile(comment.getUser(), activity);
      }
    });

    // A new reply adapter is made on every bind and stored on the comment, so loadReplies can
    // later prepend into the same adapter the list shows.
    comment.setAdapterState(new CommentReplyAdapter(activity, userId, comment.getId()));
    holder.repliesList.setAdapter(comment.getAdapterState());
    holder.repliesList.setLayoutManager(new LinearLayoutManager(activity));

    if (comment.getReplyCount() != null && comment.getReplyCount() > 0) {

      holder.replyCountLayout.setVisibility(View.VISIBLE);

      if (comment.getReplies() == null) {
        comment.setReplies(new ArrayList<Comment2>());
      }

      // Hidden-reply count: if any replies are loaded, the first loaded reply's own reply count is
      // taken as the remainder; otherwise it is the total minus the loaded size. Example: total 5
      // with none loaded gives 5.
      if(comment.getReplies().size()>0){
        holder.replyCount = comment.getReplies().get(0).getReplyCount().intValue();
      }else{
        holder.replyCount = comment.getReplyCount().intValue() - comment.getReplies().size();
      }

      // When nothing is hidden, the label offers to hide the replies instead of showing a count.
      if(holder.replyCount>0){
        holder.replyCountText.setText(activity.getString(R.string.string_reply_count, String.valueOf(holder.replyCount)));
      }else{
        holder.replyCountText.setText(activity.getString(R.string.string_hide_replies) );
      }

      comment.getAdapterState().prependComments(comment.getReplies());

      // Replies that were already loaded are shown expanded at once.
      if(comment.getReplies().size()>0){
        holder.repliesList.setVisibility(View.VISIBLE);
        holder.repliesExpanded = true;
      }

      holder.replyCountLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // The hidden count is worked out again at tap time because loadReplies may have added
          // replies since binding. With replies hidden, it loads more and disables the button
          // until the answer; otherwise it toggles between collapsed, labelled with the total, and
          // expanded, labelled hide.
          int hiddenRepliesCount = comment.getReplies().size()>0?comment.getReplies().get(0).getReplyCount().intValue():comment.getReplyCount().intValue() - comment.getReplies().size();
          if(hiddenRepliesCount>0){
            holder.replyCountLayout.setEnabled(false);
            loadReplies(holder, comment);
          }else if(holder.repliesExpanded){
             holder.repliesExpanded = false;
             holder.repliesList.setVisibility(View.GONE);
            holder.replyCountText.setText(activity.getString(R.string.string_reply_count, comment.getReplyCount().toString() ));
          }else{
             holder.repliesExpanded = true;
             holder.repliesList.setVisibility(View.VISIBLE);
            holder.replyCountText.setText(activity.getString(R.string.string_hide_replies) );
          }
        }
      });
    } else {
      // A negative reply count is stored as 0; a null count is left as it is.
      if(comment.getReplyCount()!=null && comment.getReplyCount() < 0){
        comment.setReplyCount(0L);
      }
      holder.replyCountLayout.setVisibility(View.GONE);
      holder.repliesList.setVisibility(View.GONE);
    }

    // The shown text is the username, a space, then the comment. The username part gets a
    // medium-font span from AppFonts.
    final ClickableText clickableText = new ClickableText(comment.getUser().getUsername()+ " "+comment.getText());
    clickableText.addSpan(comment.getUser().getUsername(), new ClickableText.ClickListener() {
      @Override
      public Object create() {
        final AppFonts font = AppFonts.getInstance(activity);
        return new TypefaceSpan(font.sfMedium);
      }
    });

    if(comment.getText().indexOf("@")>-1){

      // collect every "@word" mention up to the next space
      String[] arr = comment.getText().split("@");

      List<String> mentions = new ArrayList<String>();

      // Empty pieces, such as the one before a leading @, are skipped, and each piece keeps only
      // the text before its first space. Example: "@ann hi" splits into "" and "ann hi", giving
      // "@ann".
      for (int i=0;i< arr.length;i++) {

        if(!arr[i].isEmpty()){
          if(arr[i].indexOf(" ")>-1){
            mentions.add("@"+arr[i].substring(0,arr[i].indexOf(" ")));
          }else{
            mentions.add("@"+arr[i]);
          }
        }
      }

      // Each mention gets two spans: a clickable one that opens the profile, and a colour one.
      for(final String mention: mentions){
        clickableText.addSpan(mention, new ClickableText.ClickListener() {
          @Override
          public Object create() {
            // LinkMovementMethod is what lets a ClickableSpan in a TextView receive taps.
            holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
            return new ClickableSpan() {
              @Override
              public void onClick(View textView) {
                // Only mentions of at least three characters, meaning two or more after the @,
                // open a profile; "@al" looks up "al".
                if (mention != null && mention.length() > 2) {
                  String username = mention.substring(1);
                  openProfile(username);
                }
              }
            };
          }
        });
        clickableText.addSpan(mention, new ClickableText.ClickListener() {
          @Override
          public Object create() {
            return new ForegroundColorSpan(activity.getResources().getColor(R.color.color_56B5F0));
          }
        });
      }
    }
    holder.commentText.setText(clickableText);
  }

  /**
   * Fetches the next page of replies for a parent comment, using the id of the first loaded reply
   * as the cursor, or null for the first page. The response is reversed, then inserted in order at
   * the front of the parent's replies and prepended into the reply adapter. Example: with [r3, r4]
   * loaded and a response of [r2, r1], the result is [r1, r2, r3, r4]. The reply-count button is
   * re-enabled on success and on either failure.
   */
  private void loadReplies(final CommentViewHolder itemHolder, final Comment2 parent) {
    Long lastId = null;
    if(parent.getReplies() != null && !parent.getReplies().isEmpty()) {
      lastId = parent.getReplies().get(0).getId();
    }
    final Call<List<Comment2>> call = commentApi.getCommentReplies(userId, parent.getId(), lastId);
    call.enqueue(new ResponseCallback<List<Comment2>>(activity) {

      @Override
      public void onSuccess(Response<List<Comment2>> response) {
        List<Comment2> body = response.body();
        List<Comment2> comments = new ArrayList<>(body);
        Collections.reverse(comments);

        for (int i = 0; i < comments.size(); i += 1) {
          parent.getReplies().add(i, comments.get(i));
        }
        // Same hidden-count rule as in onBindViewHolder; at 0 the label switches to the hide text
        // below.
        int replyCount = 0;
        if(parent.getReplies().size()>0){
          replyCount = parent.getReplies().get(0).getReplyCount().intValue();
        }else{
          replyCount = parent.getReplyCount().intValue() - parent.getReplies().size();
        }
          itemHolder.replyCountText.setText(activity.getString(R.string.string_reply_count, String.valueOf(replyCount)));
        itemHolder.replyCountLayout.setEnabled(true);

        parent.getAdapterState().prependComments(comments);
        itemHolder.repliesList.setVisibility(View.VISIBLE);
        if(replyCount == 0){
          itemHolder.replyCountText.setText(activity.getString(R.string.string_hide_replies) );
        }
      }

      @Override
      protected void showError(String errTitle, String err) {
        super.showError(errTitle, err);
        itemHolder.replyCountLayout.setEnabled(true);
      }

      @Override
      protected void handleNetworkError(Throwable t) {
        super.handleNetworkError(t);
        itemHolder.replyCountLayout.setEnabled(true);
      }
    });
  }
}
