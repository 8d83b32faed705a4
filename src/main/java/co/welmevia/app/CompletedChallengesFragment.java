/*
 * Supplies the completed-challenges variant of ChallengesBaseFragment: a CategoryAdapter for the
 * list, the completed-challenge count and pages of completed challenges from api, and a count
 * label. The label is returned only while the fragment is attached, so getString is never called
 * on a detached fragment.
 */
package co.welmevia.app;

import android.os.Bundle;

import androidx.annotation.Nullable;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.CategoryAdapter;
import co.welmevia.analytics.ViewName;

import app.challenge.Challenge;
import app.chat.ChatDraft;

import java.util.List;

import retrofit2.Call;

public class CompletedChallengesFragment extends ChallengesBaseFragment {

    private CategoryAdapter adapter4;

    @Override
    public BaseListAdapter<Challenge> createAdapter() {
        adapter4 = new CategoryAdapter(getBaseActivity());
        return adapter4;
    }

    @Override
    public Call<Integer> fetchCount(String query) {
        return api.getCompletedChallengeCount(query);
    }

    @Override
    public String getCountFormat() {
        return isAdded() ? getString(R.string.count_completed_challenges) : "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the view name is already in place while the base class
        // runs its own onCreate.
        setViewName(ViewName.ChallengesCompleted);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Call<List<Challenge>> createCall(ChatDraft nextId) {
        return api.getCompletedChallenges(nextId);
    }
}
