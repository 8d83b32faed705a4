/*
 * Drives a user search list from events. A new query starts a fresh search only when it differs
 * from the current one and has at least 3 characters. A reset or an open runs a search with no
 * query, and scrolling to the end asks for the next page with an id list built by the adapter.
 * Each reply is used only if the IdList it was sent with is still the current searchRequest
 * object, so replies to superseded searches are dropped. The first page replaces the adapter's
 * contents, and later pages are appended.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.UserSearchAdapter2;
import co.welmevia.analytics.ViewName;
import co.welmevia.helpers.EndlessScrollListener;

import app.ui.base.BaseFragment;
import app.model3.UserProfile;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.IdList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class SearchUserFragment extends BaseFragment {
    private ProgressBar progressBarTop;
    private ProgressBar progressBarBottom;
    private UserSearchAdapter2 adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Collects every profile received since the last first page; it is created by the first page
     * and read by loadNextPage.
     */
    List<UserProfile> results;
    EndlessScrollListener scrollListener;
    RecyclerView recyclerView;
    ShotApiService searchApi;
    /**
     * Both the request body and the identity token checked in onSuccess; null means the next load
     * is a fresh first page.
     */
    IdList searchRequest;
    String query;
    /**
     * Decides whether showResults replaces or appends, and is set back to true by every reset and
     * every new query.
     */
    boolean firstPage = true;
    //Loading
    private void loadUsers() {
        if (searchRequest == null) {
            // A fresh search sends an empty id list, with nothing to exclude.
            searchRequest = new IdList();
        }
        // Captured so that the reply can check whether this request is still the latest.
        final IdList sentRequest = searchRequest;
        searchApi.getInterestScores(searchRequest, query).enqueue(new ResponseCallback<List<UserProfile>>(getBaseActivity()) {
            @Override
            protected void showError(String code, String message) {
                super.showError(code, message);
                progressBarTop.setVisibility(View.GONE);
                progressBarBottom.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<List<UserProfile>> response) {
                // The check compares references: any reset, new query or next page replaces
                // searchRequest, so a reply to an older request is ignored.
                if (sentRequest != searchRequest) {
                    // With no newer request sent (a query under 3 characters), nothing else hides it.
                    if (searchRequest == null) progressBarTop.setVisibility(View.GONE);
                    return;
                }
                List<UserProfile> list = response.body();
                showResults(list);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                progressBarTop.setVisibility(View.GONE);
                progressBarBottom.setVisibility(View.GONE);
            }
        });
    }

    private void setupViews(View view) {
        // A new service instance is created each time the view is built.
        searchApi = RetrofitClient.getRetrofit().create(ShotApiService.class);
        progressBarTop = view.findViewById(R.id.progressBarLoading);
        progressBarBottom = view.findViewById(R.id.progressBarBottom);
        recyclerView = view.findViewById(R.id.recyclerSearchUser);
        adapter = new UserSearchAdapter2(getBaseActivity(), getViewName());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The bottom spinner is hidden again by showResults or by an error callback.
                progressBarBottom.setVisibility(View.VISIBLE);
                loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void showResults(List<UserProfile> list) {
        // The first page starts a new results list and replaces the adapter's items, and the flag
        // is cleared so that later pages append to both.
        if (firstPage) {
            results = new ArrayList<>();
            firstPage = false;
            results.addAll(list);
            adapter.setItems(list);
        }else{
            results.addAll(list);
            adapter.addItems(list);
        }
        // Both branches hide the two progress bars and show the list, so an empty result also ends
        // with a visible list.
        if (adapter.getItemCount() != 0) {
            progressBarTop.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            progressBarTop.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void loadNextPage(){
        //no search if there are no results
        if(results.size()>0){
            // The adapter's id list becomes the new current request, so any reply still pending
            // for an older request is dropped.
            searchRequest = adapter.buildIdRequest();
            loadUsers();
        }
    }

    /**************************************************************************************************
                        LIFECYCLE CALLBACKS
    **************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the name is already in place while the base class runs
        // its onCreate.
        setViewName(ViewName.SearchUser);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View featuredView = inflater.inflate(R.layout.fragment_search_user, container, false);
        setupViews(featuredView);

        return featuredView;
    }

    /**************************************************************************************************
                        EVENT BUS
    **************************************************************************************************/

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onResetSearchUserEvent(ResetSearchUserEvent event){
        // Removing the sticky copy means the reset is handled once and is not delivered again when
        // the subscriber registers again.
        EventBus.getDefault().removeStickyEvent(ResetSearchUserEvent.class);
        query = null;
        searchRequest = null;
        firstPage = true;
        loadUsers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchUserEvent(SearchUserEvent event){
        //prevent search if query is the same
        if(query != null && query.equals(event.query)){
            // A repeated query reloads nothing; any sticky copy of the event is simply cleared.
            EventBus.getDefault().removeStickyEvent(SearchUserEvent.class);

        }else{
            query = event.query;
            searchRequest = null;
            firstPage = true;
            // Short queries still reset the state but send nothing: "ab" clears the search, while
            // "abc" loads.
            if(query != null && !query.isEmpty() && query.length()>2){
                loadUsers();
            }
        }


    }

    /**
     * The query may be null or empty; both count as too short to search.
     */
    public static class SearchUserEvent{
        public String query;
    }
    public static class ResetSearchUserEvent{

    }

    @Override
    public void trackOpened(boolean opened) {
        super.trackOpened(opened);

        // Each open starts over with an empty query and a first-page request.
        if(opened){
            searchRequest = null;
            query = null;
            firstPage = true;
            loadUsers();
        }
    }
}
