/*
 * Screen for editing or deleting one comment on a share, opened through start, which packs the
 * comment, share id and list position into extras that onCreate reads back. The comment text sits
 * in an input with a countdown of characters left. When the word before the cursor begins with
 * '#', the text watcher asks the API for matching hashtags and shows them in a list. Tapping a
 * suggestion splices it into the text using the tagPrefix and tagSuffix fields the watcher saved.
 * Update and delete each call the API, then post a sticky EventBus event, ask ShareReceiver to
 * refresh the share, and close the screen.
 */
package co.welmevia.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.HashtagAdapter;
import co.welmevia.analytics.ViewName;
import co.welmevia.helpers.PreCachingLayoutManager;
import co.welmevia.helpers.recyclerview.ItemClickListener;
import co.welmevia.helpers.recyclerview.RecyclerTouchListener;

import com.andexert.library.RippleView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import app.actions.ShareReceiver;
import app.api.RetrofitClient;
import app.api.ResponseCallback;
import app.api.ShotApiService;
import app.badge.CountedItem;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.image.ImageHelper;
import app.model2.Comment2;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.AppUtils;

import java.util.List;

import retrofit2.Response;

public class CommentEditActivity extends BaseActivity {
/**
 * Read from the "shareid" extra in onCreate, where it defaults to 0 if the extra is absent; passed
 * to every update, delete and refresh call.
 */
private Long shareId;

/**
 * Deserialized from the "comment" extra; start refuses a null comment, so onCreate dereferences it
 * without a check.
 */
private Comment2 comment;
    EditText commentInput;
    TextView timeView;
    TextView updateView;
    TextView deleteView;
    CircleImageView profileImageView;
    RippleView updateRipple;
    RippleView deleteRipple;
    TextView countView;
    TextView titleView;
    LinearLayout backLayout;

    HashtagAdapter tagAdapter;
    RecyclerView tagRecyclerView;
    PreCachingLayoutManager layoutManager;

    RelativeLayout searchLayout;

    /**
     * Text before the '#', text from the cursor to the end, the text up to the cursor, and the
     * tapped tag; the watcher writes these and the suggestion click handler reads them to rebuild
     * the input.
     */
    String tagPrefix="";
    String fullText="";
    String tagSuffix="";
    String selectedTag="";

    /**
     * Set just before the click handler calls setText, so the watcher run that this triggers skips
     * the search branch; that run takes the else branch and resets the flag to false.
     */
    boolean tagSelected= false;

    /**
     * Latest query asked for, or null once the cursor leaves a hashtag; a response is shown only
     * if its query still equals this value.
     */
    private String pendingTag;

    static {
        new Intent();
    }

    /**
     * Runs only after the user confirms in confirmDelete; on success the commentId is announced
     * before the share is refreshed and the screen closes.
     */
    private void deleteComment(final Long shareId,final Long commentId){

        api.deleteShareComment(shareId,commentId).enqueue(new ResponseCallback<Void>(this) {
            @Override
            protected void showError(String error, String title) {
                super.showError(error, title);
            }

            @Override
            public void onSuccess(Response<Void> response) {
                postDeletedEvent(commentId);
                ShareReceiver.fetchAndBroadcastShare(CommentEditActivity.this,shareId);
                onBackPressed();
            }

            @Override
            protected void handleNetworkError(Throwable netException) {
                super.handleNetworkError(netException);
            }
        });
    }

    /**
     * Returns silently when comment or navigator is null. The bundle keys must match the ones
     * onCreate reads.
     */
    public static void start(Navigator navigator,long shareId,int adapterPosition, Comment2 comment) {
        if (comment == null || navigator == null) {
            return;
        }
        final Bundle args = new Bundle();
        args.putSerializable("comment",comment);
        args.putLong("shareid",shareId);
        args.putInt("position",adapterPosition);
        navigator.navigateWithExtras(CommentEditActivity.class, args);
    }



    /**
     * The adapter is created lazily on the first result and reused later; the list is visible only
     * when the result is non-empty.
     */
    private void showTags(List<CountedItem> tags){

        if(tagAdapter == null){
            tagAdapter = new HashtagAdapter(getViewName());
            tagRecyclerView.setAdapter(tagAdapter);
            tagAdapter.setItems(tags);
        }else tagAdapter.setItems(tags);

        if(tags.size()>0)searchLayout.setVisibility(View.VISIBLE);
        else searchLayout.setVisibility(View.GONE);
    }


    /**
     * All '#' characters are removed and the rest trimmed, so "#caf " becomes "caf". pendingTag is
     * updated before the empty check, so a lone "#" still makes older in-flight responses stale.
     */
    private void searchTags(String tag){
        ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        tag = tag.replace("#","");
        final String query = tag.trim();
        pendingTag = query;
        if(tag.isEmpty())return;

        apiService.getHashtagShots(query).enqueue(new ResponseCallback<List<CountedItem>>(this) {
            @Override
            public void onSuccess(Response<List<CountedItem>> response) {
                // Drops out-of-order replies: if "ca" answers after "caf" was requested,
                // pendingTag is "caf" and the older list is ignored. A null pendingTag also fails
                // this check.
                if(!query.equals(pendingTag))return;
                showTags(response.body());
            }
        });
    }


    /**
     * Sticky posting keeps the last event in EventBus, so a subscriber that registers after this
     * screen closes still receives it.
     */
    private void postDeletedEvent(Long comment){
        CommentsActivity.CommentDeletedEvent  event = new CommentsActivity.CommentDeletedEvent();
        event.commentId = comment;
        EventBus.getDefault().postSticky(event);
    }
    /**
     * Same sticky pattern as the delete event, carrying the edited text alongside the id.
     */
    private void postUpdatedEvent(Long commentId, String commentText){
        CommentsActivity.CommentEditEvent  event = new CommentsActivity.CommentEditEvent();
        event.commentId = commentId;
        event.text = commentText;
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Only onContinue triggers the delete; cancelling leaves the comment untouched.
     */
    private void confirmDelete(final Long shareId, final Long commentId){
        getHelper().showOptionAlert(DialogManager.deleteComment, getString(R.string.warning), getString(R.string.delete_comment_text), getString(R.string.delete),
                getString(R.string.cancel), true, new ChoiceListener() {
                    @Override
                    public void onContinue() {
                       deleteComment(shareId,commentId);
                    }
                    @Override
                    public void onCancel() {

                    }
                });
    }
    /**
     * The request object carries only the text taken from the input at send time.
     */
    private void updateComment(final Long shareId, final Long commentId){

        Comment2 commentRequest = new Comment2();
        commentRequest.setText(commentInput.getText().toString());

        api.updateComment(shareId,commentId,commentRequest).enqueue(new ResponseCallback<Void>(this) {
            @Override
            protected void showError(String error, String title) {
                super.showError(error, title);
            }

            @Override
            public void onSuccess(Response<Void> response) {
                // The event reads the input again when the reply arrives, not the request object.
                postUpdatedEvent(commentId,commentInput.getText().toString());
                ShareReceiver.fetchAndBroadcastShare(CommentEditActivity.this,shareId);
                onBackPressed();
            }

            @Override
            protected void handleNetworkError(Throwable netException) {
                super.handleNetworkError(netException);
            }
        });
    }


    /**
     * Must run before the text watcher is attached in onCreate, because the watcher uses
     * searchLayout.
     */
    public void setupTagList(){
        searchLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSearchHashTag);
        tagRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewSearchTags);
        layoutManager = new PreCachingLayoutManager(this);
        tagRecyclerView.setLayoutManager(layoutManager);
        tagRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), tagRecyclerView, new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                TextView tagView = (TextView) view.findViewById(R.id.textViewShotHashTag);
                selectedTag = tagView.getText().toString();
                // The '#' word before the cursor is replaced by the tapped tag: prefix "hi ", tag
                // text T and suffix " there" give "hi " + T + " there".
                fullText = (tagPrefix+ selectedTag+tagSuffix);

                tagSelected=true;
                commentInput.setText(fullText);
                // Moves the cursor to the end of the rebuilt text, after the suffix.
                int pos = commentInput.getText().length();
                commentInput.setSelection(pos);
                searchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

    }

    public void positionSearchLayout(int lineCount){

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Top margin is 450 plus the argument; with iconPadding 60 the list sits 510 down, with 30
        // on each side.
        params.setMargins(30, 450 + lineCount, 30, 0);
        searchLayout.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.CommentEdit);
        setContentView(R.layout.activity_comment_detail);
        // The position is read but not kept.
        getIntent().getIntExtra("position",0);
        shareId = getIntent().getLongExtra("shareid",0);

        comment = (Comment2) getIntent().getSerializableExtra("comment");

        titleView  = (TextView) findViewById(R.id.textViewTitleActionbar);
        backLayout = (LinearLayout) findViewById(R.id.linearLayoutBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        countView = (TextView) findViewById(R.id.tv_count_cd);
        commentInput = (EditText) findViewById(R.id.et_comment);
        setupTagList();
        commentInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Search hashtags while the word before the cursor starts with '#'
                int currentPos = commentInput.getSelectionStart();
                String cursorPos = s.toString().substring(0,currentPos);
                int sep = cursorPos.lastIndexOf("#");
                int space = cursorPos.lastIndexOf(" ");
                // With "hi #caf" before the cursor, sep is 3 and space is 2, so a search runs;
                // typing a space gives "hi #caf ", where space is 7 and the else branch hides the
                // list.
                if(sep>space && !tagSelected) {
                    fullText = s.toString().substring(0, commentInput.getSelectionStart());
                    // Prefix keeps everything before the '#'. With nothing before it the
                    // prefix is empty. For "hi #caf", prefix is "hi ",
                    // tagText is "#caf", and the suffix is whatever follows the cursor.
                    tagPrefix = fullText.substring(0,sep);
                    String tagText = fullText.substring(sep);
                    tagSuffix = s.toString().substring(commentInput.getSelectionStart());

                    if(fullText.lastIndexOf("#")>fullText.lastIndexOf(" ")) {
                        searchTags(tagText);
                    }


                }else {
                    // Clearing pendingTag discards any response still in flight, and resetting
                    // tagSelected lets the next '#' word search again.
                    pendingTag = null;
                    tagSelected = false;
                    searchLayout.setVisibility(View.GONE);
                }

                int lineNumber = AppUtils.getCurrentLineIndex(commentInput);
                // Each line of text pushes the list 30 further down, so line index 2 gives 60.
                int iconPadding = lineNumber*30;
                positionSearchLayout(iconPadding);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int MAX_CHARS = 300;
                // Counts down from 300 on each change, so 280 characters show "20". Nothing here
                // stops typing beyond 300.
                int charLeft = MAX_CHARS - commentInput.length();
                countView.setText(""+charLeft);

                // The text just inserted by this change, empty for a pure deletion.
                String word = s.subSequence(start, count+start).toString();

                // Hides the list when the inserted text is something the helpers call neither
                // alphabetic nor numeric, such as a typed space or punctuation mark.
                if(!word.isEmpty()&&!AppUtils.isAlphabetic(word)&&!AppUtils.isNumeric(word)){
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });


        timeView = (TextView) findViewById(R.id.tv_time_cd);
        updateView =(TextView) findViewById(R.id.textviewUpdate);
        updateView.setText(getResources().getString(R.string.update));
        deleteView =(TextView) findViewById(R.id.textviewDelete);
        deleteView.setText(getResources().getString(R.string.delete));
        profileImageView = (CircleImageView) findViewById(R.id.iv_profile_cd);
        updateRipple= (RippleView) findViewById(R.id.riv_update);
        deleteRipple = (RippleView) findViewById(R.id.riv_delete);

        ImageHelper.loadProfile(comment.getUser(),profileImageView);
        titleView.setText(comment.getUser().getUsername());
        // Loading the text fires the watcher once; the counter and list position are set from the
        // loaded comment.
        commentInput.setText(comment.getText());
        timeView.setText(comment.getCompactTime());

        // Focus plus cursor at the end lets the user keep typing after the existing text.
        commentInput.requestFocus();

        if(commentInput.getText()!=null){
            commentInput.setSelection(commentInput.getText().length());
        }


        // Deletion goes through the confirmation dialog first; update below sends at once without
        // asking.
        deleteRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(shareId,comment.getId());
            }
        });
        updateRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateComment(shareId,comment.getId());
            }
        });
    }
}
