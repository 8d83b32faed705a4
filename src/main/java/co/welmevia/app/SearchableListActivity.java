package co.welmevia.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResponseCallback;
import app.ui.base.BaseActivity;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.helpers.EndlessScrollListener;
import co.welmevia.helpers.PreCachingLayoutManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Generic activity to load a list of items from an API with basic search
 *
 * @param <T> list item type
 * @param <E> parameter type for API call
 */
public abstract class SearchableListActivity <T, E> extends BaseActivity{
    RecyclerView recyclerView;
    PreCachingLayoutManager layoutManager;
    protected TextView emptyText;
    private ProgressBar topProgressBar, bottomProgressBar;
    private SwipeRefreshLayout swipeRefresh;
    private EndlessScrollListener scrollListener;
    private BaseListAdapter<T> adapter;
    private ResultsCallback<T> callbacks;

    private EditText searchInput;
    private ImageView clearButton;
    private Timer searchTimer;
    private String searchQuery;
    private RelativeLayout searchFilterLayout;
    /**
     * Set to true only by the load on create, and cleared when any request finishes. Page loads
     * and searches never set it.
     */
    private boolean loading = false;

    /**
     * Text watcher to handle debounced text changes for search
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A search runs only at or above the threshold. With the default of 0, every change
            // runs one, including clearing the text. Shorter text leaves the clear button and the
            // current results as they are.
            if(s.length() >= getSearchThreshold()){
                clearButton.setVisibility(View.VISIBLE);

                // Each change cancels the pending timer and starts a new one, so only text left
                // unchanged for 500 ms is searched.
                if (searchTimer != null) {
                    searchTimer.cancel();
                    searchTimer = null;
                }

                searchTimer = new Timer();
                searchTimer.schedule
                        (
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                         // This runs on the Timer's own thread, so the list clear
                                         // and progress bar change are posted through runOnUiThread.
                                         searchQuery = s.toString();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //start from a clean list when searching
                                                adapter.clearItems();
                                                adapter.notifyDataSetChanged();
                                                topProgressBar.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        // The default buildSearchParams returns null, which is
                                        // passed to createCall as is. resetItems true makes the
                                        // results replace the list.
                                        loadData(buildSearchParams(searchQuery), true);
                                    }
                                }, 500
                        );
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Callbacks for item clicks and loaded data
     */
    public interface ResultsCallback<T>{
        /**
         * Called when an item from the adapter is clicked
         *
         * @param item clicked item
         */
        void onItemClicked(T item);

        /**
         * Called when data has been loaded and adapter was set
         */
        void onDataChanged();

        /**
         * Converts raw list response from server to desired list items.
         * Just return rawData to do no conversion
         *
         * @param rawData raw data returned from API call
         * @return processed list items to be show in list
         */
        List<T> processItems(List<T> rawData);
    }

    /**
     * Must return which layout this activity is using
     *
     * @return the layout's id to visualize main content
     */
    protected abstract int getLayoutId();

    /**
     * Creates the adapter for this recyclerView. It must be
     * setup and initialized so it can be used
     */
    public abstract BaseListAdapter<T> createAdapter();


    /**
     * Return "cached data" to be shown if available
     *
     * @return the list of items, or null if none is available
     */
    public List<T> getCachedItems(){
        // Read only when hasCachedItems returns true.
        return null;
    }

    /**
     * Builds the initial params to do the data fetch
     *
     * @return the params to be used for the initial fetch
     */
    public abstract E getInitialPage();

    /**
     * Builds the initial params to do the data fetch with
     * a search query
     *
     * @return the params to be used for the api call w/ search query
     */
    public E buildSearchParams(String query){return null;}

    /**
     * Builds the next page params to do the data fetch
     *
     * @return the params to be used for the next fetch, or null when there is no next page
     */
    public abstract E buildNextPage(List<T> items, String query);

    /***
     * Creates the call to the retrofit backend to retrieve data
     *
     * @param pageParam params that are needed to build the API call
     * @return the Call that should be used to fetch data
     *
     */
    public abstract Call<List<T>> createCall(E pageParam);

    /**
     * Sets the searchable threshold to enable server
     * requests for searching
     *
     * @return minimum number of characters to allow search
     */
    public int getSearchThreshold(){
        return 0;
    }

    /***
     * If this returns true, data is loaded (or cached items are shown)
     * when the activity is created
     *
     * @return flag to load data on create
     */
    public boolean shouldLoadOnCreate(){
        return true;
    }

    /**
     * Called right before data should be loaded
     * If this returns false, then data will NOT be loaded.
     *
     * @return flag to enable load of data
     */
    public boolean isLoadAllowed(){
        return true;
    }

    /***
     * If this returns true, then getCachedItems will be used
     * and items won't be fetched from the server
     *
     * @return flag to use cached items
     */
    public boolean hasCachedItems(){
        return false;
    }

    /**
     * Hides swipe refresh if it is set
     */
    private void hideRefresh(){
        if(swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Loads data from the server
     */
    private void loadData(final E params, final boolean resetItems){
        // When loading is refused, no progress bar or request appears and the loading flag is left
        // untouched. After onCreate has set it, it then stays true.
        if(!isLoadAllowed())return;//nothing to do

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The top bar is used for an empty list and the bottom bar when a page is
                // appended.
                if(adapter.getItems() == null || adapter.getItems().isEmpty())
                    topProgressBar.setVisibility(View.VISIBLE);
                else
                    bottomProgressBar.setVisibility(View.VISIBLE);
            }
        });

        //fetch results
        Call<List<T>> get = createCall(params);
        get.enqueue(new ResponseCallback<List<T>>(this) {
            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);

                // Every outcome resets the scroll listener and clears loading.
                scrollListener.reset();
                topProgressBar.setVisibility(View.GONE);
                bottomProgressBar.setVisibility(View.GONE);
                // Any error hides the whole list and shows the message in its place, even if pages
                // were already loaded.
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(message);
                hideRefresh();
                loading = false;//loading done
            }

            @Override
            public void onSuccess(Response<List<T>> response) {
                super.onSuccess(response);

                List<T> rawData = response.body();
                // Without callbacks, the raw body is shown unconverted.
                List items = callbacks != null?
                        callbacks.processItems(rawData) : rawData;
                // resetItems true replaces the list for the first page, a search or a refresh;
                // false appends the next page.
                showItems(items, resetItems);

                if(callbacks != null)
                    callbacks.onDataChanged();

                scrollListener.reset();
                loading = false;//loading done
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);

                scrollListener.reset();
                topProgressBar.setVisibility(View.GONE);
                bottomProgressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.no_connection));
                hideRefresh();
                loading = false;//loading done
            }
        });
    }

    /**
     * Sets up the recyclerview with a scroll listener
     */
    private void setupRecyclerView() {
        adapter = createAdapter();
        recyclerView = findViewById(R.id.recyclerViewNotificationsTask);
        layoutManager = new PreCachingLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        //add listener to forward clicks to handlers
        adapter.setListener(new BaseListAdapter.ItemListener<T>() {
            @Override
            public void onSelect(T item) {
                if(callbacks != null)
                    callbacks.onItemClicked(item);
            }
        });

        //listener load more data
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Page numbers from the listener are ignored; the next page's params come from the
                // items already in the adapter.
                loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Loads the next set of items
     */
    private void loadNextPage() {
        // No paging happens until the first page has put items in the adapter.
        if(adapter.getItems() != null && adapter.getItems().size() > 0) {
            // The current search query is passed along so later pages continue the same search.
            E page = buildNextPage(adapter.getItems(), searchQuery);
            // A null page means there is no next page.
            if (page == null) return;
            bottomProgressBar.setVisibility(View.VISIBLE);
            loadData(page, false);
        }
    }

    /**
     * Shows the items in the list if data was loaded and shows
     * that data is empty if no data is found
     *
     * @param results retrieved data or empty list
     * @param resetData to indicate if adapter should clear before adding items
     */
    private void showItems(List<T> results, boolean resetData){
        if(resetData) {
            adapter.setItems(results);
        }else {
            adapter.addItems(results);
        }

        // Visibility follows the adapter's total count, not this batch, so an empty next page
        // keeps the list visible.
        if(adapter.getItemCount() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }else{
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        hideRefresh();
        topProgressBar.setVisibility(View.GONE);
        bottomProgressBar.setVisibility(View.GONE);
    }

    /**
     * Shows search bar
     *
     * @param hint message to display in search bar
     */
    public void showSearch(String hint){
        searchFilterLayout.setVisibility(View.VISIBLE);
        searchInput.setHint(hint);
        // Search only runs after this call attaches the watcher.
        searchInput.addTextChangedListener(searchWatcher);
    }

    /**
     * @return flag indicating if data is being loaded or not
     */
    public boolean isLoading(){
        return loading;
    }


    /**
     * Clears the search and reloads the list
     */
    public void onRefresh(){

        //reset search field
        searchInput.setText("");
        // If showSearch attached the watcher, the setText above fires it. With the default
        // threshold of 0, a search for the cleared text is then scheduled 500 ms later, alongside
        // the reload below.
        searchQuery = null;

        //show cached items or load from API
        if(hasCachedItems()){
            // Cached items replace the list without any request.
            showItems(getCachedItems(), true);
        }else{
            loadData(getInitialPage(), true);
        }
    }

    /**
     * Sets the activity callbacks for items clicked
     *
     * @param callback to be used to handle activity events
     */
    public void setCallbacks(ResultsCallback<T> callback){
        this.callbacks = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout from getLayoutId must contain every id looked up below, since none is checked
        // for null.
        setContentView(getLayoutId());
        topProgressBar = findViewById(R.id.progressBarTop);
        bottomProgressBar = findViewById(R.id.progressBarBottom);
        topProgressBar.setVisibility(View.GONE);
        bottomProgressBar.setVisibility(View.GONE);

        emptyText = findViewById(R.id.textViewNothingSeemsTobe);
        emptyText.setText(getString(R.string.string_nothing_seems_to_be_here));

        //setup search
        searchFilterLayout = findViewById(R.id.searchFilterLayout);
        searchInput = findViewById(R.id.editTextSearch);
        clearButton = findViewById(R.id.ivClear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                // With a threshold above zero, clearing runs no search, and the current results
                // stay until a refresh.
                searchQuery = null;
            }
        });
        searchFilterLayout.setVisibility(View.GONE);

        // This must run before any load, because loadData uses the adapter and the scroll
        // listener.
        setupRecyclerView();

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setBackgroundColor(getResources().getColor(R.color.white));
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        SearchableListActivity.this.onRefresh();
                    }
                }
        );

        // loading is set before either path. The cached path never clears it, because showItems
        // does not touch the flag.
        if (shouldLoadOnCreate()){
            loading = true;

            //show cached items or load from API
            if(hasCachedItems()){
                showItems(getCachedItems(), true);
            }else{
                loadData(getInitialPage(), true);
            }
        }
    }
}
