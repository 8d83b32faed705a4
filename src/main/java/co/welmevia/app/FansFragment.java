/*
 * Shows one user's fan page: a table of fans with a count and one to five hearts each, a
 * horizontal list of most liked shots, and a strip of recent wowers whose title carries a total.
 * newInstance stores the profile flag and user id as arguments. onCreate reads them, and on the
 * user's own profile replaces the id with the stored user's id. onViewCreated binds the views,
 * creates api4 and the shots adapter, and gives the id to the wowers layout, so it must run before
 * trackOpened(true), which starts four independent requests. recentWowersTotal is shared by the
 * count response and the layout's onLoaded callback, so the title gets its count whichever of the
 * two finishes last.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.MostBestShotAdapter;
import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.HorizontalUserLayout;
import co.welmevia.customviews.interfaces.HorizontalUserLayoutInterface;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.interest.InterestItem;
import app.model2.Share;
import app.model3.UserProfile;
import app.ui.base.BaseFragment;
import app.util.PrefsStore;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FansFragment extends BaseFragment {
    private HorizontalUserLayout recentWowersLayout;

    private TextView mostLikedEmptyText, recentWowersEmptyText, mostLikedTitle, recentWowersTitle;
    /**
     * Stays null until a count response arrives with a body. It is written even when the fragment
     * is detached, so a later onLoaded can still show it.
     */
    private Long recentWowersTotal;

    private MostBestShotAdapter mostLikedAdapter;
    private RecyclerView mostLikedList;

    /**
     * Read from the arguments, falling back to -1 when the key is missing. On the user's own
     * profile it is overwritten with the stored user's id when one exists.
     */
    private Long userId;

    private ShotApiService api4;
    private TableLayout fanSummaryTable;
    private boolean myProfile = false;
    private UserProfile currentUser;

    /**
     * Builds one table row for a fan item: its name, its count, and a row of five hearts drawn
     * from its interest level. A level n fills the first n hearts and draws the rest as outlines.
     * For example, level 3 gives heart, heart, heart, outline, outline. Any level outside 1 to 5
     * leaves all five images as the layout defines them.
     */
    private TableRow createFanRow(InterestItem interestItem) {
        TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.item_fan_point, null);
        TextView fanName = (TextView)row.findViewById(R.id.textViewFanName);
        TextView fanCount = (TextView)row.findViewById(R.id.textViewFanCount);
        ImageView heart1 = (ImageView)row.findViewById(R.id.imageViewHeart1);
        ImageView heart2 = (ImageView)row.findViewById(R.id.imageViewHeart2);
        ImageView heart3 = (ImageView)row.findViewById(R.id.imageViewHeart3);
        ImageView heart4 = (ImageView)row.findViewById(R.id.imageViewHeart4);
        ImageView heart5 = (ImageView)row.findViewById(R.id.imageViewHeart5);
        fanName.setText(interestItem.getName());
        // Concatenating with an empty string passes a CharSequence, so a numeric count is shown as
        // text rather than being looked up as a string resource id.
        fanCount.setText("" + interestItem.getCount());

        // The branches run from level 1 to level 5, and each one sets all five images, so a
        // recycled or reused row never keeps hearts from an earlier level.
        if (interestItem.getInterest().equals(1)) {
            heart1.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart2.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
            heart3.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
            heart4.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
            heart5.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
        } else if (interestItem.getInterest().equals(2)) {
            heart1.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart2.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart3.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
            heart4.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
            heart5.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
        } else if (interestItem.getInterest().equals(3)) {
            heart1.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart2.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart3.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart4.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
            heart5.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
        } else if (interestItem.getInterest().equals(4)) {
            heart1.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart2.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart3.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart4.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart5.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
        } else if (interestItem.getInterest().equals(5)) {
            heart1.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart2.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart3.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart4.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            heart5.setImageDrawable(getResources().getDrawable(R.drawable.heart));
        }

        return row;
    }
    /**
     * Fetches the user's most liked shots, puts them in the horizontal adapter, and then shows
     * either the list or its empty text.
     */
    private void loadMostLikedShots() {
        Call<List<Share>> shotCall = api4.getMostLikedShots(userId);
        shotCall.enqueue(new ResponseCallback<List<Share>>(getBaseActivity()){
            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
            }
            @Override
            public void onSuccess(Response<List<Share>> result) {
                List<Share> posts = result.body();
                // The response can arrive after the fragment has left its activity. Touching views
                // or resources at that point would fail, so the result is dropped instead.
                if(isAdded()) {
                    mostLikedAdapter.setItems(posts);
                    // An adapter that reports zero items hides the list and shows the empty-state
                    // text in its place.
                    if (mostLikedAdapter != null && mostLikedAdapter.getItemCount() != 0) {
                        mostLikedList.setVisibility(View.VISIBLE);
                        mostLikedEmptyText.setVisibility(View.GONE);
                    } else {
                        mostLikedList.setVisibility(View.GONE);
                        mostLikedEmptyText.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
            }
        });
    }
    /**
     * This callback overrides no error hooks, so failed requests go through ResponseCallback's own
     * handling and leave the table as it was.
     */
    private void loadFanSummary() {
        Call<List<InterestItem>> fanCall = api4.getFanCounts(userId);
        fanCall.enqueue(new ResponseCallback<List<InterestItem>>(getBaseActivity()) {
            @Override
            public void onSuccess(Response<List<InterestItem>> response) {
                if(isAdded()) {
                    List<InterestItem> interests = response.body();
                    // Only an attached fragment rebuilds the table, and it uses the full response
                    // body.
                    showFanSummary(interests);
                }
            }
        });
    }
    /**
     * Fetches the total number of recent wowers. For example, a body of 12 makes the title read
     * the recent_wowers string followed by " (12)".
     */
    private void loadRecentWowersCount() {
        Call<Long> recentWowerCall = api4.getRecentWowersCount(userId);
        recentWowerCall.enqueue(new ResponseCallback<Long>(getBaseActivity()){
            @Override
            public void onSuccess(Response<Long> result) {
                recentWowersTotal = result.body();
                // The total is checked first, then attachment, so a null body leaves the plain
                // title set in onViewCreated.
                if(recentWowersTotal!=null) {
                    if(isAdded()) {
                        // intValue narrows the long total to an int, so only totals within int
                        // range print unchanged.
                        recentWowersTitle.setText(getResources().getString(R.string.recent_wowers) + " (" + recentWowersTotal.intValue() + ")");
                    }
                }
            }
        });
    }
    /**
     * Needs mostLikedList to be bound already, which is why onViewCreated calls this only after
     * finding the RecyclerView. The layout manager uses the application context and lays items out
     * left to right.
     */
    private void setupMostLikedList() {
        mostLikedAdapter = new MostBestShotAdapter(getBaseActivity(), "408556937");

        mostLikedList.setAdapter(mostLikedAdapter);
        mostLikedList.setLayoutManager(new LinearLayoutManager(WAApplication.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
    }
    /**
     * Clears the table before adding rows, so each reopen that reloads the summary replaces the
     * rows instead of stacking duplicates. The list must not be null, because the loop iterates it
     * directly.
     */
    private void showFanSummary(List<InterestItem> interests) {
        fanSummaryTable.removeAllViews();
        for (InterestItem interestItem: interests) {
            TableRow row = createFanRow(interestItem);
            fanSummaryTable.addView(row);
        }
    }

    /**
     * userId must not be null: putLong takes a primitive, so a null would throw while unboxing.
     * onCreate reads both values back with these same keys.
     */
    public static FansFragment newInstance(final boolean myProfile, final Long userId) {
        FansFragment fragment = new FansFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_myprofile", myProfile);
        args.putLong("userid", userId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is used without a check, so the fragment is expected to be built through
        // newInstance.
        myProfile = getArguments().getBoolean("is_myprofile", false);
        userId = getArguments().getLong("userid", -1);

        // If no user is stored, the id from the arguments is kept even on the user's own profile.
        if(myProfile){
            currentUser = PrefsStore.getUser(WAApplication.getAppContext());
            if (currentUser != null) {
                userId = currentUser.getId();
            }
        }

        setViewName(myProfile ? ViewName.MyFans : ViewName.Fans);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fans, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setViewName(myProfile ? ViewName.MyFans : ViewName.Fans);

        // Every request started from trackOpened goes through this service instance, so it has to
        // exist before the fragment is marked opened.
        api4 = RetrofitClient.getRetrofit().create(ShotApiService.class);

        fanSummaryTable = view.findViewById(R.id.tableLayoutFanSummary);
        mostLikedList = view.findViewById(R.id.recyclerViewMostLiked);

        mostLikedTitle = view.findViewById(R.id.textviewMostLiked);
        mostLikedTitle.setText(getResources().getString(R.string.most_liked_shots));

        mostLikedEmptyText = view.findViewById(R.id.tvNothingSeemsTobeMostLiked);
        mostLikedEmptyText.setText(getResources().getString(R.string.string_nothing_seems_to_be_here));
        setupMostLikedList();

        recentWowersEmptyText = view.findViewById(R.id.tvNothingSeemsTobeRecentWowers);
        recentWowersEmptyText.setText(getResources().getString(R.string.string_nothing_seems_to_be_here));

        recentWowersTitle = view.findViewById(R.id.textviewTopWowers);
        recentWowersTitle.setText(getResources().getString(R.string.recent_wowers));

        recentWowersLayout = view.findViewById(R.id.horizontalUserLayout);
        // The layout reports back through this interface: onLoaded refreshes the title count, and
        // onVisibility keeps the empty text in sync with the strip.
        recentWowersLayout.setHorizontalUserLayoutInterface(new HorizontalUserLayoutInterface() {
            @Override public void onLoaded() {
                // If the count request finished before the users loaded, this re-applies the total
                // once the layout is done.
                if (recentWowersTotal != null) {
                    recentWowersTitle.setText(getResources().getString(R.string.recent_wowers) + " (" + recentWowersTotal.intValue() + ")");
                }
            }
            @Override public void onVisibility(int visibility) {
                // The visibility is inverted: a visible strip hides the empty text, and GONE or
                // INVISIBLE shows it.
                int isVisible = (visibility == View.VISIBLE) ? View.GONE : View.VISIBLE;
                recentWowersEmptyText.setVisibility(isVisible);
            }
        });
        recentWowersLayout.setWaBaseFragment(this);
        // The layout gets this fragment and the resolved id here. loadUsers in trackOpened then
        // uses that id.
        recentWowersLayout.setUserId(userId);
    }
    @Override
    public void trackOpened(final boolean isOpened) {
        super.trackOpened(isOpened);

        if (isOpened) {
            loadFanSummary();
            loadMostLikedShots();
            recentWowersLayout.loadUsers(this);
            loadRecentWowersCount();
        }
    }
}
