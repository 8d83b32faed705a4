/*
 * Backs challenge list screens that page through a ChatDraft request built from the stored
 * location, the filterKey as text and the ids already received. Whenever the list reports loaded
 * data, a total count is fetched through the subclass's fetchCount and written into the count
 * label using the subclass's format string. Subclasses choose the count endpoint and its format,
 * and filterKey should be set before the first page is built because it goes into every request
 * and every count call.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model2.GeoPoint;
import app.api.ResponseCallback;
import app.model4.IdList;
import app.challenge.Challenge;
import app.chat.ChatDraft;
import app.util.PrefsStore;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ChallengesBaseFragment extends BaseRecyclerViewFragment<ChatDraft, Challenge> {
    /**
     * Sent as the text of every page request and handed to fetchCount; a null value is passed on
     * unchanged.
     */
    protected String filterKey;
    private TextView countView;

    /**
     * Runs asynchronously, so the result is written only while countView exists and the fragment
     * is still added; a reply arriving after detach is dropped.
     */
    private void loadCount() {
        Call<Integer> call = fetchCount(filterKey);
        call.enqueue(new ResponseCallback<Integer>(null) {
            @Override
            protected void onSuccess(Response<Integer> response) {
                super.onSuccess(response);

                Integer count = response.body();
                if (countView != null && isAdded()) {
                    // A missing body shows as zero, so a format of "%d" would render "0" rather
                    // than failing on a null argument.
                    if (count == null) count = 0;

                    countView.setText(String.format(getCountFormat(), count));
                }
            }
        });
    }

    private GeoPoint getLocation() {
        GeoPoint location = PrefsStore.getLocation(getContext());

        // Falls back to an empty GeoPoint so that no page request ever carries a null location.
        return location == null ? new GeoPoint() : location;
    }

    @Override
    public List<Challenge> getCachedItems() {
        return null;
    }

    @Override
    public ChatDraft getInitialPage() {
        ChatDraft nextPage = new ChatDraft();
        // The first request has nothing to exclude yet, so it sends an empty id list.
        nextPage.setSeenIds(new IdList());
        nextPage.setCurrentLocation(getLocation());
        nextPage.setText(filterKey);
        return nextPage;
    }

    @Override
    public ChatDraft buildNextPage(List<Challenge> lastItems) {
        // Only the ids of the batch passed in are collected, and items without an id are skipped;
        // for example, ids 5, null and 9 give the list [5, 9].
        IdList idList = new IdList();
        for (Challenge game : lastItems)
            if (game.getChallengeId() != null)
                idList.addId(game.getChallengeId());

        ChatDraft nextPage = new ChatDraft();
        nextPage.setCurrentLocation(getLocation());
        nextPage.setSeenIds(idList);
        nextPage.setText(filterKey);
        return nextPage;
    }

    @Override
    public boolean isLoadAllowed() {
        return true;
    }

    @Override
    public boolean hasCachedItems() {
        return false;
    }

    @Override
    public boolean canLoadMore() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_challenges, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Until this assignment, loadCount leaves the label alone because countView is null.
        countView = view.findViewById(R.id.tvChallengeCount);

        setListener(new DataCallback<Challenge>() {
            @Override
            public List<Challenge> processItems(List<Challenge> items) {
                return items;
            }

            @Override
            public void onDataLoaded(List<Challenge> dataSet) {
                // The count is fetched again after every load, so it follows each new page and
                // refresh.
                loadCount();
            }

            @Override
            public void onItemRemoved(Challenge item) {

            }
        });
    }

    /**
     * Receives filterKey and must return the total shown in tvChallengeCount; getCountFormat must
     * contain one integer placeholder for it.
     */
    public abstract Call<Integer> fetchCount(String tag);
    public abstract String getCountFormat();
}
