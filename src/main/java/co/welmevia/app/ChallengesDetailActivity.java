/*
 * Shows one challenge: a header with its name, shot type, prize and a join button, above a
 * horizontal, one-at-a-time list of shares that is filled page by page from the API using the
 * adapter's offset. Scrolling near the end or swiping a share away asks for the next page, and the
 * loadingMore flag shared by the scroll listener, swipe handler and request callback keeps those
 * requests from overlapping. When the list settles on a share, the share before it is liked and,
 * for completed challenges, the header shows the settled share's rank and prize. onCreate reads
 * the challenge extra before building the list and loading the first page, because both use it.
 * The swipe handler and a one-time swipe hint are added only for logged-in users on challenges
 * that are not completed.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import co.welmevia.adapter.FeedAdapter;
import co.welmevia.customviews.timeline.WAContainer;
import co.welmevia.helpers.PreCachingLayoutManager;

import app.actions.AppActions;
import app.actions.ChallengeManager;
import app.actions.ReactionHandler;
import app.ads.cache.PromoFeed;
import app.api.ResponseCallback;
import app.challenge.Challenge;
import app.challenge.ChallengeStatus;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.model2.Share;
import app.dialog.DismissListener;
import app.util.AppUtils;
import app.util.prefs.AppPrefs;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class ChallengesDetailActivity extends BaseActivity {

    private ImageView backButton,shotCoinImage;
    private TextView titleText;
    private TextView joinButton;
    private ReactionHandler tracker;
    WAContainer sharesContainer;
    TextView shotTypeLabel,prizeLabel,resultLabel,resultText;
    TextView shotTypeText,prizeText;

    FeedAdapter adapter;
    /**
     * Read from the "challenges" intent extra in onCreate; the adapter, every page request and
     * every status check dereference it.
     */
    Challenge challenge;
    private PreCachingLayoutManager layoutManager;
    /**
     * A pager snap leaves one share centred after each fling; findSnapView on that share drives
     * winner info and view tracking.
     */
    private SnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
    /**
     * True while a page request is in flight; the swipe and scroll paths set it before calling
     * loadShots, and the callback clears it on errors or on a non-empty page.
     */
    private boolean loadingMore = false;

    /**
     * Attached from onCreate only after initTracker, so tracker is set before any swipe can reach
     * onSwiped.
     */
    private void attachSwipeHandler() {

        // Swiping a share down reacts to it and removes it from the list
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.DOWN) {

                    @Override
                    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                        // Returns the directions given to the constructor, which here is only
                        // DOWN, with no drag directions.
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

                        int pos = viewHolder.getLayoutPosition();



                        // Ignores a holder whose position is past the current list, so a stale
                        // position cannot index out of bounds.
                        if (adapter == null || adapter.getItems().size() <= pos)
                            return;

                        // The cast assumes every item at a swipeable position is a Share.
                        Share item = (Share) adapter.getItems().get(pos);

                        if (i == ItemTouchHelper.DOWN) {

                            // A share that already has an interaction is only removed, with no
                            // second reaction sent.
                            if (item.getInteraction() == null) {
                                tracker.dislike(item);
                            }
                        }

                        // Removing from the backing list before notifyItemRemoved keeps the
                        // adapter's count in step with the animation.
                        adapter.getItems().remove(pos);
                        adapter.notifyItemRemoved(pos);

                        if(pos == 0){
                            // When the first share is removed, the share that moves into slot 0 is
                            // redrawn about 100 ms later by this Handler on the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemChanged(0);
                                }
                            },100);
                        }

                        // Loads the next page when the swiped share was within the last two of
                        // what remains. For example, 5 shares with slot 3 swiped leaves 4, and 3
                        // >= 2 loads more, unless a page request is already in flight.
                        if (pos >= (adapter.getItems().size()-2) && !loadingMore) {
                            loadingMore = true;
                            loadShots();
                        }
                    }

                    @Override
                    public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh, @NonNull RecyclerView.ViewHolder tvh) {
                        return false;
                    }
                };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);

        itemTouchHelper.attachToRecyclerView(sharesContainer);


    }

    /**
     * Fetches the page at adapter.getOffset() for this challenge and passes it to appendShots; it
     * never sets loadingMore itself, so callers that need the guard set it first.
     */
    private void loadShots() {
        api.getChallengeShots(challenge.getChallengeId(), adapter.getOffset())
                .enqueue(new ResponseCallback<List<Share>>(this) {
                    @Override
                    protected void showError(String title, String message) {
                        // Clearing the flag after an error lets the next scroll or swipe ask for
                        // the same page again.
                        super.showError(title, message);
                        loadingMore = false;
                    }

                    @Override
                    public void onSuccess(Response<List<Share>> response) {
                        List<Share> data = response.body();
                        // an empty page means there is nothing more to load
                        loadingMore = (data.size() == 0);
                        appendShots(data);
                    }

                    @Override
                    protected void handleNetworkError(Throwable t) {
                        super.handleNetworkError(t);
                        // As with showError, a network failure frees the guard so the next scroll
                        // or swipe retries.
                        loadingMore = false;
                    }
                });
    }
    /**
     * Must run before loadShots, which reads the offset from the adapter created here.
     */
    private void setupRecyclerView() {
        adapter = new FeedAdapter(this, challenge);
        sharesContainer.setAdapter(adapter);


        layoutManager = new PreCachingLayoutManager(this, PreCachingLayoutManager.HORIZONTAL, false);

        sharesContainer.setLayoutManager(layoutManager);
        // Asks the layout manager to lay out up to three items ahead, so neighbouring shares are
        // ready before they scroll in.
        layoutManager.setInitialPrefetchItemCount(3);

        snapHelper.attachToRecyclerView(sharesContainer);


        sharesContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acting only when scrolling stops means winner info and tracking run once per
                // settled share, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(layoutManager);
                    if (centerView != null) {
                        int pos = layoutManager.getPosition(centerView);
                        // Guards against a snapped view whose position is no longer in the list.
                        if (adapter.getItems().size() > pos) {
                            Share item = (Share) adapter.getItems().get(pos);
                            bindWinnerInfo(item);
                            // the share before the snapped one counts as viewed
                            trackShotView(pos-1);
                        }
                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This shadows the field of the same name and reads the layout manager from the
                // RecyclerView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int total = 0;
                if (layoutManager != null) {
                    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // A load starts when the list holds exactly one more item than the last fully
                    // visible position needs. For example, with 10 items and position 8 fully
                    // visible, total is 10 and matches the size. If no item is fully visible, the
                    // position is -1 and total is 1.
                    total = lastVisiblePosition + 2;
                }

                // Because it compares with ==, only the exact size triggers a load; the flag stops
                // repeated onScrolled calls from sending duplicate requests.
                if (adapter != null && adapter.getItems() != null && adapter.getItems().size() == total) {
                    if (!loadingMore) {
                        loadingMore = true;
                        loadShots();
                    }
                }
            }
        });
    }
    /**
     * Stores the challenge under the same "challenges" key that onCreate reads back.
     */
    public static void start(Navigator navigator, Challenge challenge) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("challenges", challenge);
        navigator.launchIntent(ChallengesDetailActivity.class, bundle, null, true);

    }
    /**
     * Runs on the main thread and calls loadShots from the current offset without checking or
     * setting loadingMore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetChallengeShotsEvent(ShotsChangedEvent e) {

        loadShots();

    }
    /**
     * An empty marker event; posting it makes this screen request shares again.
     */
    public static class ShotsChangedEvent {

    }

    /**
     * Passes how many shares are already shown, so promo placement in later pages follows on from
     * earlier ones.
     */
    private List<Share> filterShots(List<Share> shares, int currentSize) {
        return PromoFeed.injectDetailPromos(getContext(), shares, currentSize);
    }

    /**
     * Null or empty pages change nothing. The first page replaces the items and binds winner info
     * from its first share, the one shown at position 0. Later pages are appended.
     */
    private void appendShots(List<Share> shares) {
        if (shares != null && shares.size() > 0) {

            if (adapter.isEmpty()) {
                bindWinnerInfo(shares.get(0));
                adapter.setItems(filterShots(shares, 0));
            } else {
                adapter.addItems(filterShots(shares, adapter.getShares().size()));
            }
        }

    }
    /**
     * The challenge's prize shows only while the challenge is not completed; for completed ones,
     * bindWinnerInfo later shows each share's own prize in the same views.
     */
    private void bindHeader(){

        if (challenge.getName()!=null)
        {   titleText.setText(challenge.getName());}
        if (challenge.getShotCode()!=null&&challenge.getShotCode().getLabel()!=null)
        {   shotTypeText.setText(challenge.getShotCode().getLabel());}
        if (challenge.getPrize()!=null&&challenge.getStatus()!= ChallengeStatus.COMPLETED)
        {
            shotCoinImage.setVisibility(View.VISIBLE);
            prizeText.setText(AppUtils.formatDecimal(challenge.getPrize()));
        }
        else
        {
            shotCoinImage.setVisibility(View.GONE);
            prizeText.setText("");
        }
            // Join shows only for OPEN or PENDING challenges; INVISIBLE keeps the button's layout
            // space.
            if (ChallengeStatus.OPEN==challenge.getStatus() || ChallengeStatus.PENDING==challenge.getStatus()) {
                joinButton.setVisibility(View.VISIBLE);
            }
            else{
                joinButton.setVisibility(View.INVISIBLE);
            }
    }
    /**
     * Creates the handler that sends like and dislike reactions for swipes and views.
     */
    private void initTracker(){
        tracker = new ReactionHandler(this,null, "-105739197");
    }
    /**
     * Likes the share at position only if the challenge is not completed, the user is logged in,
     * the position is in range and the share has no interaction. A position of -1, which comes
     * from settling on the first share, is skipped.
     */
    private void trackShotView(int position){
        if (challenge!=null&&ChallengeStatus.COMPLETED!=challenge.getStatus()) {
            if (AppActions.isLoggedIn(getContext())) {
                if (adapter != null && tracker != null && position >= 0 && position < adapter.getItems().size()) {
                    Share item = (Share) adapter.getItems().get(position);
                    if (item.getInteraction() == null) {
                        tracker.like(item);

                    }
                }
            }
        }

    }

    /**
     * Does nothing unless the challenge is completed. A rank equal to 1 shows the winner string,
     * any other rank shows "#" with the number, such as "#3", and a null rank clears the text.
     */
    public void bindWinnerInfo(Share share){
        if (challenge!=null&&challenge.getStatus()== ChallengeStatus.COMPLETED){
            if (share.getRank()!=null){
                if(share.getRank().equals(1)){
                    resultText.setText(getResources().getString(R.string.winner));
                }
                else{
                    resultText.setText("#"+share.getRank());
                }

            }
            else{
                resultText.setText("");
            }
            if (share.getPrize()!=null){
                    shotCoinImage.setVisibility(View.VISIBLE);
                    prizeText.setText(AppUtils.formatDecimal(share.getPrize()));
            }
            else
            {
                shotCoinImage.setVisibility(View.GONE);
                prizeText.setText("");
            }

        }
    }

    public void setClickListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                ChallengeManager.startShotForChallenge(ChallengesDetailActivity.this,challenge);
            }
        });
    }
    /**
     * The order matters: the challenge is read before setupRecyclerView and loadShots, and
     * initTracker runs before attachSwipeHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenges_detail);


        backButton = (ImageView) findViewById(R.id.imageViewBackButton);
        titleText = (TextView) findViewById(R.id.textViewTitle);
        joinButton = (TextView) findViewById(R.id.textViewJoin);
        joinButton.setText(getResources().getString(R.string.challenges_join));


        shotTypeLabel = (TextView) findViewById(R.id.textViewShotTypeText);
        shotTypeLabel.setText(getResources().getString(R.string.challenges_shot_type));
        resultLabel = (TextView) findViewById(R.id.tvResultTitle);
        resultLabel.setText(R.string.result);
        resultText = (TextView) findViewById(R.id.tvResult);
        prizeLabel = (TextView) findViewById(R.id.textViewPrizeText);
        prizeLabel.setText(getResources().getString(R.string.challenges_prize));

        shotCoinImage = (ImageView) findViewById(R.id.ivShotCoin);

        shotTypeText = (TextView) findViewById(R.id.textViewShotType);
        prizeText = (TextView) findViewById(R.id.textViewPrize);
        sharesContainer = findViewById(R.id.rvShares);

        challenge = (Challenge) getIntent().getSerializableExtra("challenges");

        setupRecyclerView();
        loadShots();

        bindHeader();
        initTracker();

        setClickListeners();

        // The swipe-to-dislike gesture exists only for logged-in users on challenges that are not
        // completed.
        if (ChallengeStatus.COMPLETED!=challenge.getStatus()){
            if (AppActions.isLoggedIn(getContext())) {
            attachSwipeHandler();
            }
        }

        // The hint is skipped for completed and pending challenges and after it has been shown
        // once. The flag is saved only when the dialog is dismissed, so leaving before dismissing
        // shows it again next time.
        if (ChallengeStatus.COMPLETED!=challenge.getStatus()&&ChallengeStatus.PENDING!=challenge.getStatus()) {
            if (AppActions.isLoggedIn(getContext()) && !AppPrefs.isSwipeMessageShown(getContext())) {

                // show the swipe hint once, a few seconds after opening
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The delayed runnable posts the dialog through runOnUiThread so the alert
                        // is shown on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getHelper().showAlertDialog(getString(R.string.warning), getString(R.string.swipe_down_message), getString(R.string.ok),
                                        new DismissListener() {

                                            @Override
                                            public void dismiss() {
                                                AppPrefs.setSwipeMessageShown(ChallengesDetailActivity.this.getContext());
                                            }
                                        }, false);
                            }
                        });

                    }
                }, 3000);
            }
        }
    }


}
