/*
 * Lets the user search joinable challenges and returns the chosen one to the screen that opened
 * it. The shared list base class runs the requests. Each query, and the first load, becomes a
 * ShotFilter with the stored location, the search text, the shot code key and the shot id from the
 * launch extras. startChallengeSearch opens the screen for a result. When a challenge comes back,
 * it passes it through ChallengeManager before calling the caller's callback.
 */
package co.welmevia.app;

import android.content.Intent;
import android.os.Bundle;

import co.welmevia.adapter.ActiveChallengeAdapter;
import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.analytics.ViewName;
import co.welmevia.customviews.header.WAToolbarHeader;

import app.actions.ChallengeManager;
import app.challenge.Challenge;
import app.challenge.ShotFilter;
import app.shot.HelpNode;
import app.ui.base.ActivityResultCallback;
import app.ui.base.Navigator;
import app.dialog.ChoiceListener;
import app.util.PrefsStore;

import java.util.List;

import retrofit2.Call;

public class SearchChallengesActivity extends SearchableListActivity<Challenge, ShotFilter> {
    /**
     * Set from the launch extras in onCreate and read by both filter builders. It must be
     * non-null, since both call getCodeKey on it.
     */
    private HelpNode shotCodes;
    /**
     * 0 when the caller passed no id.
     */
    private Long shotId;

    @Override
    public BaseListAdapter<Challenge> createAdapter() {
        return new ActiveChallengeAdapter(this);
    }

    @Override
    public Call<List<Challenge>> createCall(ShotFilter params) {
         return api.getJoinableChallenges(params);
    }

    @Override
    public ShotFilter getInitialPage() {
        // The same filter as a typed search, but with an empty search string.
        ShotFilter shotFilter = new ShotFilter();
        shotFilter.setLocation(PrefsStore.getLocation(this));
        shotFilter.setSearch("");
        shotFilter.setShotCode(shotCodes.getCodeKey());
        shotFilter.setShotId(shotId);
        return shotFilter;
    }

    @Override
    public ShotFilter buildSearchParams(String query) {
        ShotFilter shotFilter = new ShotFilter();
        shotFilter.setLocation(PrefsStore.getLocation(this));
        shotFilter.setSearch(query);
        shotFilter.setShotCode(shotCodes.getCodeKey());
        shotFilter.setShotId(shotId);
        return shotFilter;
    }

    /**
     * The filter takes no cursor and its reply holds every match, so there is no next page: the
     * same filter again would only repeat the list.
     */
    @Override
    public ShotFilter buildNextPage(List<Challenge> items, String query) {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_challenges_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.SearchChallenges);
        // The extras are read before super.onCreate, so both fields are set before the base class
        // setup runs.
        shotCodes = (HelpNode) getIntent().getSerializableExtra("shotcodes");
        shotId = getIntent().getLongExtra("shotId", 0);
        super.onCreate(savedInstanceState);
        WAToolbarHeader headerView = findViewById(R.id.waToolbarHeader);
        headerView.setTitle(getString(R.string.challenges));

        showSearch(getString(R.string.search_challenges));
        setCallbacks(new ResultsCallback<Challenge>() {
            @Override
            public List<Challenge> processItems(List<Challenge> items) {
                return items;
            }

            @Override
            public void onItemClicked(Challenge challenge) {
                // The challenge goes back under the key "challenges", which the result callback in
                // startChallengeSearch reads.
                Intent data = new Intent();
                data.putExtra("challenges", challenge);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onDataChanged() {

            }
        });

    }

    /**
     * A null shotId is sent as 0. The result callback is registered on the navigator right after
     * the launch.
     */
    public static void startChallengeSearch(Navigator context, HelpNode shotCodes, Long shotId, ChallengeCallback callback) {
        Bundle extras = new Bundle();
        extras.putSerializable("shotcodes", shotCodes);
        extras.putLong("shotId", shotId == null ? 0 : shotId);
        // CODE_710 is the request code this screen is opened with.
        context.navigateForResultWithExtras(SearchChallengesActivity.class, extras, PrefsStore.CODE_710);
        context.setResultCallback(new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, Intent data) {
                // Only results for CODE_710 are handled here. A cancelled screen goes to onCancel
                // below instead.
                if (requestCode == PrefsStore.CODE_710) {
                    Challenge challenge = (Challenge) data.getSerializableExtra("challenges");
                    // The chosen challenge first goes through runChallengeAction. The caller gets
                    // onSelect only if that step continues, and onCancel if it is cancelled there.
                    ChallengeManager.runChallengeAction(context, challenge, new ChoiceListener() {
                        @Override
                        public void onContinue() {
                            callback.onSelect(challenge);
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public interface ChallengeCallback {
        void onSelect(Challenge challenges);
        void onCancel();
    }
}
