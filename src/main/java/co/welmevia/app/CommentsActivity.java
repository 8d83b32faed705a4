/*
 * Shows one post's comment thread, loads it from ShotApiService page by page, and lets the user
 * post comments or replies with hashtag suggestions while typing. onCreate builds the
 * PostDetailView presenter, reads the Share from the intent (either serialized whole or as a bare
 * id), creates the CommentAdapter, and calls loadComments. Results flow through applyComments,
 * which reverses each server page and then either replaces or prepends the adapter's content. The
 * comments field mirrors the adapter's list and is re-read after each adapter change. replyToId
 * decides whether the send button posts a new comment or a reply. Sticky EventBus handlers
 * refresh, delete or edit comments, and a ShareReceiver callback rebinds the post when a matching
 * Share is broadcast.
 */
package co.welmevia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.CommentAdapter;
import co.welmevia.adapter.HashtagAdapter;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.helpers.PreCachingLayoutManager;
import co.welmevia.helpers.recyclerview.ItemClickListener;
import co.welmevia.helpers.recyclerview.RecyclerTouchListener;

import com.google.android.material.appbar.AppBarLayout;
import com.vanniktech.emoji.EmojiEditText;

import app.actions.ApiRequests;
import app.actions.AppActions;
import app.actions.PostDetailView;
import app.actions.ShareReceiver;
import app.actions.ShotCallback;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.badge.CountedItem;
import app.model.ShortCount;
import app.model2.Comment2;
import app.model2.ReactionType;
import app.model2.Share;
import app.model3.UserProfile;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.AppUtils;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class CommentsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The app bar: replyTo collapses it, and touching the menu layout expands it again.
     */
    AppBarLayout progressBar;

    RecyclerView commentList;
    public CommentAdapter commentAdapter;
    LinearLayout sendButton;
    EmojiEditText commentInput;
    TextView titleView;
    /**
     * Mirror of the adapter's list; loadMoreComments reads its first element as the paging cursor.
     */
    private List<Comment2> comments = new ArrayList<>();
    private ShotApiService commentService;

    RelativeLayout menuLayout;
    PostDetailView presenter;
    /**
     * Paging cursor: null asks for the newest page and makes applyComments replace the list, while
     * a comment id asks for the page before it and makes applyComments prepend.
     */
    private Long lastCommentId;
    private Share share;
    ProgressBar progressBar2;
    TextView countView;
    private ShareReceiver interactionHelper;

    HashtagAdapter hashTagAdapter;
    RecyclerView hashTagList;
    PreCachingLayoutManager hashTagLayoutManager;
    RelativeLayout hashTagContainer;

    /**
     * Hashtag state: textPrefix is the input up to and including the last space before the cursor,
     * and textSuffix is everything after the cursor.
     */
    String textPrefix = "";
    String currentText = "";
    String textSuffix = "";
    String selectedTag = "";
    /**
     * Set when a suggestion is picked, so that the afterTextChanged call fired by that setText is
     * skipped instead of starting a new search.
     */
    boolean tagSelected = false;
    /**
     * True between onResume and onPause of any instance, since the field is static.
     */
    public static boolean isResumed = false;

    /**
     * -1 means no reply target, so the send button posts a top-level comment.
     */
    Long replyToId = -1l;
    /**
     * True only while the app bar offset is 0, as tracked by the offset listener in onCreate.
     */
    boolean appBarExpanded = false;

    /**
     * Requests the page for the current share starting from lastCommentId; success hands the page
     * to applyComments with reverse set, and both error paths hide the progress bar again.
     */
    private void loadComments()
    {
        showProgress();
        progressBar2.setVisibility(View.VISIBLE);
        Long shareId = share.getShareId();
        commentService.getShotComments(shareId, lastCommentId).enqueue(new ResponseCallback<List<Comment2>>(this){
            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
                hideProgress();
            }

            public void onSuccess(Response<List<Comment2>> response)
            {
                List<Comment2> list = response.body();
                // lastCommentId is read when the response arrives, so the replace-or-prepend
                // choice uses the field's value at that moment.
                applyComments(list, lastCommentId, true);
                hideProgress();
            }
            @Override
            protected void handleNetworkError(Throwable error) {
                super.handleNetworkError(error);
                hideProgress();
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshDataEvent(RefreshDataEvent event) {
        refresh();
        // Removing the sticky event stops it from being delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(RefreshDataEvent.class);
    }

    /**
     * Binds the presenter to the serialized Share right away so the header shows at once, then
     * asks loadPost for the same id.
     */
    private void readShareFromIntent()
    {
        share = (Share) getIntent().getSerializableExtra(PrefsStore.SHARE_KEY);
        if (share != null) {
            presenter.setPost(share);
            presenter.bindPost();
            presenter.loadPost(share.getShareId());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCommentDeletedEvent(CommentDeletedEvent event) {
        // The sticky event is cleared before handling, then comments is re-read so it matches the
        // adapter after the removal.
        EventBus.getDefault().removeStickyEvent(CommentDeletedEvent.class);
        commentAdapter.removeComment(event.commentId);
        comments = commentAdapter.getComments();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCommentEditEvent(CommentEditEvent event) {
        EventBus.getDefault().removeStickyEvent(CommentEditEvent.class);
        commentAdapter.updateCommentText(event.commentId, event.text);
        comments = commentAdapter.getComments();
    }


    public static class RefreshDataEvent {
    }

    public static class CommentDeletedEvent {
        public long commentId;
    }

    public static class CommentEditEvent {
        public long commentId;
        public String text;
    }

    private final TextWatcher commentWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

            // The send button is clickable only while the input holds at least one character.
            if(s.length() == 0)
            {
                sendButton.setClickable(false);
            }
            else
            {
                sendButton.setClickable(true);
            }

            // a hashtag is being typed right before the cursor: look up suggestions
            if (s.toString().substring(0, commentInput.getSelectionStart()).lastIndexOf("#") > s.toString().substring(0, commentInput.getSelectionStart()).lastIndexOf(" ")) {

                if (!tagSelected) {
                    // Example: with "hi #ca" before the cursor, the last '#' (index 3) lies after
                    // the last space (index 2), so textPrefix becomes "hi ", searchWord "#ca", and
                    // textSuffix whatever follows the cursor.
                    currentText = s.toString().substring(0, commentInput.getSelectionStart());

                    textPrefix = currentText.substring(0, currentText.lastIndexOf(" ") + 1);

                    String searchWord = currentText.substring(s.toString().substring(0, commentInput.getSelectionStart()).lastIndexOf("#"));

                    textSuffix = s.toString().substring(commentInput.getSelectionStart());

                    if (currentText.lastIndexOf("#") > currentText.lastIndexOf(" ")) {
                        searchHashTags(searchWord);
                    }
                } else {
                    // Reached when setText from a picked suggestion re-fires the watcher: the flag
                    // is used up once and the list stays hidden.
                    tagSelected = false;
                    hashTagContainer.setVisibility(View.GONE);
                }


            } else {
                // The word before the cursor is not a hashtag, so any shown suggestions are
                // dropped.
                tagSelected = false;
                hashTagContainer.setVisibility(View.GONE);
            }
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if(!commentInput.getText().toString().equals(""))
            {
                sendButton.setClickable(false);
            }
            // Remaining-characters counter, e.g. 12 typed characters show 288.
            countView.setText("" + (300 - commentInput.length()));

            // Only the newly inserted chunk is checked; if neither AppUtils.isAlphabetic nor
            // AppUtils.isNumeric accepts it, the suggestions are hidden.
            String text = s.subSequence(start, start + count).toString();
            if(!text.isEmpty() && !AppUtils.isAlphabetic(text) && !AppUtils.isNumeric(text))
            {
                hashTagContainer.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the send button acts, and only once a share is known; the button is disabled first
        // so that repeated taps cannot send twice, and each request callback enables it again.
        if(share != null && v.getId() == R.id.linearLayoutSendComment)
        {
            sendButton.setClickable(false);
            // Blank or whitespace-only input sends nothing and shows a message instead.
            if(commentInput.getText() != null && commentInput.getText().toString().trim().length() != 0)
            {
                Comment2 comment = new Comment2();
                comment.setText(commentInput.getText().toString());
                comment.setUser(PrefsStore.getUser(this));
                comment.setCompactTime(getResources().getString(R.string.string_biraz_once));

                // replyToId routes the comment: -1 posts it at top level, while any other value
                // becomes the parent id and the comment is sent as a reply.
                if(replyToId.equals(-1L))
                {
                    sendNewComment(comment);
                }
                else
                {
                    comment.setParentId(replyToId);
                    sendReply(comment);
                }
            }
            else
                {
                getHelper().showMessage(getString(R.string.string_comments_is_required));
            }
        }
    }

    /**
     * Requires a logged-in user, otherwise it only re-enables the button. It then broadcasts the
     * text, clears the input, posts the comment, and on success adds the returned comment to the
     * adapter and updates the cached comment count.
     */
    private void sendNewComment(Comment2 comment) {
        if (!AppActions.requireLogin(this)) {
            sendButton.setClickable(true);
            return;
        }

        // The text is read for the broadcast before the input is cleared on the next line.
        broadcastComment(commentInput.getText().toString());
        commentInput.setText("");
        AppUtils.hideKeyboard(this);
        // Prefers the presenter's post, which loadPost may have replaced with a freshly fetched
        // copy.
        if (this.presenter.getPost() != null) {
            this.share = this.presenter.getPost();
        }
        comment.setLocation(PrefsStore.getLocation(this));

        ShotApiService commentService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        commentService.addShareComment(share.getShareId(), comment).enqueue(new ResponseCallback<Comment2>(this){
            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
                sendButton.setClickable(true);
                Analytics.commentSend(false);
            }

            @Override
            public void onSuccess(Response<Comment2> response) {
                Analytics.commentSend(true);
                sendButton.setClickable(true);
                commentAdapter.addComment(response.body());
                // With lastCommentId null and a non-empty list, applyComments takes its replace
                // branch and scrolls to the last item.
                lastCommentId = null;
                applyComments(comments, null, false);
                String newCount;
                presenter.hideFirstComment();
                if (share.getInteractionCounts() != null) {
                    final ShortCount infoItemCount = share.getInteractionCounts().get(ReactionType.COMMENTS);
                    // Increments the count object held in the share's map in place, so newCount is
                    // that same entry rendered with toString.
                    infoItemCount.count++;

                    newCount = share.getInteractionCounts().get(ReactionType.COMMENTS).toString();
                } else {
                    timber.log.Timber.e("getInteractioncounts is null" + share.getShareId());
                    newCount = "0";
                }

                ShareReceiver.fetchAndBroadcastShare(CommentsActivity.this, share.getShareId());

                presenter.setCommentCount(newCount);

                // If the posted text contains "/mbot" and the activity is not finishing,
                // ApiRequests.checkAccountSwitch is called.
                if (comment.getText().toLowerCase().contains("/mbot") && !CommentsActivity.this.isFinishing()) {
                    ApiRequests.checkAccountSwitch(CommentsActivity.this);
                }


            }
            @Override
            protected void handleNetworkError(Throwable error) {
                super.handleNetworkError(error);
                Analytics.commentSend(false);
                sendButton.setClickable(true);
            }
        });
    }

    /**
     * Has the same login gate and input handling as sendNewComment. On success it attaches the
     * returned reply to its parent in the top-level list and asks the adapter to redraw that
     * parent.
     */
    private void sendReply(final Comment2 replyComment) {
        if (!AppActions.requireLogin(this)) {
            sendButton.setClickable(true);
            return;
        }

        broadcastComment(commentInput.getText().toString());
        commentInput.setText("");
        AppUtils.hideKeyboard(this);
        if (this.presenter.getPost() != null) {
            this.share = this.presenter.getPost();
        }
        replyComment.setParentId(replyToId);
        replyComment.setLocation(PrefsStore.getLocation(this));

        ShotApiService commentService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        commentService.addShotComment(share.getShareId(), replyComment).enqueue(new ResponseCallback<Comment2>(this){
            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
                sendButton.setClickable(true);
                // Both failure paths also drop the reply target, so the next send goes out as a
                // top-level comment.
                replyToId = -1L;
            }

            @Override
            public void onSuccess(Response<Comment2> response) {
                sendButton.setClickable(true);
                replyToId = -1L;
                comments = commentAdapter.getComments();

                Comment2 response_comment =  response.body();

                // The parent id that was sent is copied onto the response so the lookup below
                // matches the local parent.
                response_comment.setParentId(replyComment.getParentId());

                int position = -1;

                // Linear search over top-level comments only; if no parent matches, position stays
                // -1 and nothing is shown locally.
                for (int k = 0; k < comments.size(); k++) {
                    if (comments.get(k).getId().equals(response_comment.getParentId())) {
                        position = k;
                        break;
                    }
                }

                if (position!= -1)
                {


                    // Example: parent at index 3 with replyCount 5 gets the reply appended to its
                    // replies list (created if null) and replyCount 6, then replaceComment redraws
                    // it.
                    if (comments.get(position).getReplies() == null)
                        comments.get(position).setReplies(new ArrayList<Comment2>());

                    comments.get(position).getReplies().add(response_comment);
                    comments.get(position).setReplyCount(comments.get(position).getReplyCount() + 1);
                    commentAdapter.replaceComment(comments.get(position));



                }



            }

            @Override
            protected void handleNetworkError(Throwable error) {
                super.handleNetworkError(error);
                sendButton.setClickable(true);
                replyToId = -1L;
            }
        });
    }

    public void hideProgress() {
        progressBar2.setVisibility(View.GONE);
    }

    /**
     * Reloads from the newest page; it does nothing until both the presenter and the share exist.
     */
    public void refresh()
    {
        if(presenter != null)
        {
            if(share != null)
            {
                lastCommentId = null;
                loadComments();
            }
        }
    }

    /**
     * Lowers the cached comment count in place when the count map exists, then asks ShareReceiver
     * to fetch and broadcast the share.
     */
    public void decrementCommentCount() {
        if (share.getInteractionCounts() != null) {
            final ShortCount infoItemCount = share.getInteractionCounts().get(ReactionType.COMMENTS);
            infoItemCount.count--;
        }
        ShareReceiver.fetchAndBroadcastShare(CommentsActivity.this, share.getShareId());
    }

    /**
     * Besides merging replies into the adapter, this sets replyToId to parentId, so the next send
     * becomes a reply to that parent.
     */
    public void setCommentsData(Long parentId, List<Comment2> commets, boolean append){
        replyToId = parentId;
        commentAdapter.updateReplies(parentId,commets,append);
        comments = commentAdapter.getComments();
    }

    public void replyTo(Long parentId, UserProfile user)
    {
        replyToId = parentId;
        timber.log.Timber.d("xxxxxxommentparent"+replyToId);

        showKeyboard(this);
        commentInput.requestFocus();

        if (user != null && user.getUsername() != null){
            String prefString = "@" + user.getUsername() + " ";
            commentInput.setText(prefString);
            commentInput.setSelection(commentInput.getText().length());
        }
        progressBar.setExpanded(false);
    }

    private static void showKeyboard(Activity activity) {
        // The keyboard is requested for whichever view holds focus when this runs.
        View view = activity.getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Pages are reversed before display, so index 0 holds the oldest loaded comment, and its id
     * asks the server for older ones, which applyComments then prepends.
     */
    public void loadMoreComments()
    {
        if(this.comments != null && !this.comments.isEmpty())
            lastCommentId = this.comments.get(0).getId();
        loadComments();
    }

    public void showProgress() {
        progressBar2.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if share or nav is null; the share travels serialized under
     * PrefsStore.SHARE_KEY and the caller gets a result for requestCode.
     */
    public static void launch(Navigator nav, Share share, String wowSource, int requestCode) {
        if (share != null && nav != null) {
            Bundle args = new Bundle();
            args.putSerializable(PrefsStore.SHARE_KEY, share);
            args.putString("wowSource", wowSource);

            nav.navigateForResultWithExtras(CommentsActivity.class, args, requestCode);
        }
    }

    /**
     * Sends only the id, so onCreate builds a Share holding just that id and relies on loadPost
     * for the rest.
     */
    public static void launchWithShareId(Navigator nav, Long shareid, String wowSource) {
        if (shareid == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("shareid", shareid);
        args.putString("wowSource", wowSource);
        nav.launchIntent(CommentsActivity.class, args, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.CommentList);
        setContentView(R.layout.activity_comments);
        // Keeps the keyboard hidden on entry even though the input requests focus below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String wowSource = getIntent().getStringExtra("wowSource");
        // The presenter is created before the share is read, because readShareFromIntent and the
        // shareid branch both call into it.
        presenter = new PostDetailView(this, wowSource);
        presenter.bindViews();

        menuLayout = ((RelativeLayout) findViewById(R.id.relativeLayoutMenu));
        commentService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        progressBar = ((AppBarLayout) findViewById(R.id.appBarLayout));
        progressBar2 = (ProgressBar)findViewById(R.id.progressBarLoading);



        commentList = (RecyclerView)findViewById(R.id.recyclerViewComment);
        titleView = (TextView)findViewById(R.id.tv_title_cmt);
        titleView.setText(getResources().getString(R.string.string_comments));
        sendButton = (LinearLayout) findViewById(R.id.linearLayoutSendComment);
        sendButton.setOnClickListener(this);
        commentInput = (EmojiEditText) findViewById(R.id.et_comment);
        commentInput.setHint(getResources().getString(R.string.write_comment));
        commentInput.requestFocus();
        commentInput.addTextChangedListener(this.commentWatcher);
        countView = (TextView)findViewById(R.id.tv_count_com);

        hashTagContainer = ((RelativeLayout)this.findViewById(R.id.relativeLayoutSearchHashTag));
        hashTagList = ((RecyclerView)this.findViewById(R.id.recyclerViewSearchTags));
        hashTagLayoutManager = new PreCachingLayoutManager(this);
        hashTagLayoutManager.setStackFromEnd(true);
        hashTagList.setLayoutManager(hashTagLayoutManager);

        hashTagList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), hashTagList, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rebuilds the input around the picked tag: textPrefix "hi ", tag text T and
                // textSuffix " there" give "hi T there". tagSelected is set before setText so the
                // watcher skips the search that setText would trigger.
                TextView tv = (TextView)view.findViewById(R.id.textViewShotHashTag);
                selectedTag = tv.getText().toString();
                currentText = textPrefix + selectedTag + textSuffix;

                tagSelected = true;
                commentInput.setText(currentText);
                commentInput.setSelection(commentInput.getText().length());
                hashTagContainer.setVisibility(View.GONE);




            }
            @Override
            public void onItemLongClick(View view, int position) {
                // doNothing
            }
        }));

        // With neither extra present, an alert is shown and onCreate returns early, so no adapter
        // is created and no comments are loaded.
        if(getIntent().hasExtra(PrefsStore.SHARE_KEY)) {

            readShareFromIntent();
        } else if(getIntent().hasExtra("shareid")){
            share = new Share();
            // getLongExtra falls back to -1 if the value is absent or is not a long.
            share.setShareId(getIntent().getLongExtra("shareid", -1));

            presenter.loadPost(share.getShareId());
        } else {
            getHelper().showAlert(getString(R.string.error), getString(R.string.err_comment_not_fetched), getString(R.string.ok));
            return;
        }
        Long parentId = share.getShareId();


        // The adapter is created only after a share id is known.
        commentAdapter = new CommentAdapter(this, parentId);

        commentList.setAdapter(commentAdapter);

        commentList.setLayoutManager(new LinearLayoutManager(this));



        loadComments();

        progressBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarExpanded = (verticalOffset == 0);
            }
        });

        menuLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!appBarExpanded){
                    progressBar.setExpanded(true);
                }
                // Returning false leaves the touch for the menu's own children to handle.
                return false;
            }
        });

        interactionHelper = new ShareReceiver(this);
        // A broadcast Share that equals the current one replaces it and rebinds the header;
        // id-only callbacks are ignored.
        interactionHelper.register(new ShotCallback() {

            @Override
            public void onShotSelected(Share s) {
                if (presenter != null && share != null) {
                    if (share.equals(s)) {
                        share = s;
                        presenter.setPost(share);
                        presenter.bindPost();
                    }
                }

            }
            @Override
            public void onIdSelected(Long id) {

            }
        });
    }

    /**
     * The adapter is created on first use and reused after that; the container is shown only when
     * the list has at least one tag.
     */
    private void showHashTags(final List<CountedItem> hashtags) {
        if(this.hashTagAdapter == null) {
            this.hashTagAdapter = new HashtagAdapter(this.getViewName());
            hashTagList.setAdapter(hashTagAdapter);
            this.hashTagAdapter.setItems(hashtags);
        }
        else this.hashTagAdapter.setItems(hashtags);

        if (hashtags.size() > 0) {
            hashTagContainer.setVisibility(View.VISIBLE);
        } else {
            hashTagContainer.setVisibility(View.GONE);
        }
    }

    private void broadcastComment(String comment) {
        // Local broadcast with action "comment-added" carrying the text under "commenttext", sent
        // only within this app's process.
        Intent intent = new Intent("comment-added");
        intent.putExtra("commenttext", comment);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Reverses a copy of the page so the response list itself is left unchanged. With last null
     * and items present, it replaces the content and jumps to the bottom. Otherwise, including an
     * empty first page, it prepends and smooth-scrolls to the newest prepended item: 10 older
     * comments give index 9, while a single item gives index 0 and no scroll.
     */
    private void applyComments(List<Comment2> list, Long last, boolean reverse) {
        if(reverse) {
            List<Comment2> defensiveList = new ArrayList<>(list);
            Collections.reverse(defensiveList);
            list = defensiveList;
        }

        if(last == null && list != null && list.size() > 0) {
            commentAdapter.setComments(list);
            comments = commentAdapter.getComments();
            scrollToItem(commentAdapter.getItemCount() -1);
        }
        else {
            commentAdapter.prependComments(list);
            comments = commentAdapter.getComments();
            int firstNewMessageIndex = list != null ? list.size() - 1 : -1;
            if(firstNewMessageIndex > 0 && commentAdapter.getItemCount() > firstNewMessageIndex) {
                commentList.smoothScrollToPosition(firstNewMessageIndex);
            }
        }

        // The list is hidden when empty, and the presenter gets the list for its empty state
        // either way.
        if(comments.size() == 0 && commentAdapter.getItemCount() == 0) {
            commentList.setVisibility(View.GONE);
        } else {
            commentList.setVisibility(View.VISIBLE);
        }

        this.presenter.updateEmptyState(comments);
    }

    private void scrollToItem(int position) {
        commentList.scrollToPosition(position);
    }

    private void searchHashTags(String searchQuery)
    {
        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);
        final String typed = searchQuery;
        // Every '#' is removed and the rest is trimmed, so "#ca" is searched as "ca"; a bare "#"
        // sends no request.
        searchQuery = searchQuery.replace("#", "");

        if(searchQuery.isEmpty()) return;

        service.getHashtagShots(searchQuery.trim()).enqueue(new ResponseCallback<List<CountedItem>>(this) {
            public void onSuccess(Response<List<CountedItem>> response) {
                // A late answer for a word no longer being typed, after a pick or a space, is dropped.
                String current = commentInput.getText().toString().substring(0, commentInput.getSelectionStart());
                // typed still holds its '#', so the check compares the word exactly as it was
                // typed, e.g. "#ca".
                if (!current.endsWith(typed) || current.lastIndexOf("#") <= current.lastIndexOf(" ")) return;
                List<CountedItem> tags = response.body();
            showHashTags(tags);
            }
        });
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the ShareReceiver ends the share callbacks set up in onCreate.
        if (this.interactionHelper != null) {
            this.interactionHelper.unregister();
        }
    }

}
