package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResponseCallback;
import app.ui.base.BaseFragment;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.helpers.EndlessScrollListener;
import co.welmevia.helpers.PreCachingLayoutManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Generic fragment to load a list of items from an API
 *
 * @param <T> list item type
 * @param <E> parameter type for API call
 */
public abstract class BaseRecyclerViewFragment<E, T> extends BaseFragment{
    /**
     * The type parameters are declared as page params first, then item type.
     */
    RecyclerView recyclerView;
    private TextView emptyText;
    private ProgressBar topProgressBar, bottomProgressBar;
    private SwipeRefreshLayout swipeRefresh;
    private EndlessScrollListener scrollListener;
    private BaseListAdapter<T> adapter;
    private DataCallback<T> listener2;

    //if true, cached items are shown instead of loading from the API
    public abstract boolean hasCachedItems();
    //more pages are loaded on scroll while this returns true
    public boolean canLoadMore(){ return true;}
    //created and return adapter
    public abstract BaseListAdapter<T> createAdapter();
    //return cached data
    public abstract List<T> getCachedItems();
    //if load is allowed, if not nothing will be done
    public abstract boolean isLoadAllowed();
    //builds the params for the next page
    public abstract E buildNextPage(List<T> items);
    //builds the params for the first page
    public abstract E getInitialPage();
    //creates call that should be done for fetching data
    public abstract Call<List<T>> createCall(E pageParam);


    /**
     * Callbacks for loaded and removed items
     */
    public interface DataCallback<T>{
        /**
         * Called once data was loaded
         * @param items loaded items
         */
        void onDataLoaded(List<T> items);

        /**
         * Called each time an item is removed and before its actually removed
         *
         * @param item removed
         */
        void onItemRemoved(T item);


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
     * Hides swipe refresh if it is set
     */
    private void hideRefresh() {
        if(swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Loads data from the server
     */
    private void loadData(final E params, final boolean resetItems) {
        // When loading is refused, neither the progress bar nor a request appears.
        if(!isLoadAllowed())return;//nothing to do

        //show progress bar
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adapter.getItems() == null || adapter.getItems().isEmpty())
                        topProgressBar.setVisibility(View.VISIBLE);
                    else
                        bottomProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        //fetch results
        Call<List<T>> get = createCall(params);
        get.enqueue(new ResponseCallback<List<T>>(getBaseActivity()) {
            @Override
            protected void showError(String title, String message){
                super.showError(title, message);
                // An error hides the whole list, shows the message in its place, and resets the
                // scroll listener.
                topProgressBar.setVisibility(View.GONE);
                bottomProgressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(message);
                hideRefresh();
                scrollListener.reset();
            }

            @Override
            public void onSuccess(Response<List<T>> response) {
                super.onSuccess(response);

                List<T> list = response.body();

                // processItems receives the raw body; without a listener the body is shown as is.
                if(listener2 != null)
                    list = listener2.processItems(response.body());

                showItems(list, resetItems);
                scrollListener.reset();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                topProgressBar.setVisibility(View.GONE);
                bottomProgressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                // getString needs an attached fragment; when detached, the previous empty text
                // stays.
                if(isAdded())
                    emptyText.setText(getString(R.string.no_connection));
                hideRefresh();
                scrollListener.reset();
            }
        });
    }

    /**
     * Sets up the recyclerview with a scroll listener
     */
    private void setupRecyclerView(View v) {

        adapter = createAdapter();
        recyclerView = v.findViewById(R.id.recyclerViewNotificationsTask);

        LinearLayoutManager layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //listener load more data
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // canLoadMore is checked for every page; it defaults to true.
                if (canLoadMore())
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
            E page = buildNextPage(adapter.getItems());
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
        // The refresh indicator is hidden only when the list is replaced; appending a page leaves
        // it as it is.
        if(resetData){
            hideRefresh();
            adapter.setItems(results);
        }else {
            adapter.addItems(results);
        }

        // Visibility follows the adapter's total count, so an empty next page keeps the list
        // visible.
        if(adapter.getItemCount() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }else{
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        topProgressBar.setVisibility(View.GONE);
        bottomProgressBar.setVisibility(View.GONE);

        // onDataLoaded receives only this batch, not the whole list.
        if(listener2 != null)
            listener2.onDataLoaded(results);
    }

    /**
     * Enables swipe to hide items on the recyclerview
     */
    void enableSwipeToDelete(){
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        if(adapter == null || adapter.getItems().size() <= viewHolder.getLayoutPosition())return;

                        // Position and item are captured at swipe time. onContinue rechecks only
                        // the list size before removing by that position.
                        final int position = viewHolder.getLayoutPosition();
                        final T item = adapter.getItems().get(position);
                        getHelper().showOptionAlert(DialogManager.hideNotification, getString(R.string.item_hide), getString(R.string.hide_item_ask),
                                getString(R.string.yes), getString(R.string.no), true, new ChoiceListener() {
                                    @Override
                                    public void onCancel() {
                                        // Rebinding the row brings back the view that was swiped
                                        // away.
                                        adapter.notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onContinue() {
                                        if(adapter == null || adapter.getItems() == null || adapter.getItems().size() <= position)
                                            return;
                                        // onItemRemoved is called only while attached and the
                                        // activity is not finishing. The row is removed locally
                                        // either way.
                                        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                                            if (listener2 != null)
                                                listener2.onItemRemoved(item);
                                        }
                                        adapter.getItems().remove(position);
                                        adapter.notifyItemRemoved(position);

                                        // The scroll listener is reset so paging state matches the
                                        // shorter list.
                                        scrollListener.reset();
                                    }
                                });
                    }
                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    /**
     * Reloads the list
     */
    public void onRefresh(){

        //show cached items or load from API
        if(hasCachedItems()){
            // No search to clear here: cached items replace the list, or the first page is loaded
            // again.
            showItems(getCachedItems(), true);
        }else{
            loadData(getInitialPage(), true);
        }
    }

    public void scrollToTop(){
        // Ignored before the view is created.
        if(recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /**
     * Sets listener
     *
     * @param listener callback
     */
    public void setListener(DataCallback<T> listener){
        this.listener2 = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        topProgressBar = v.findViewById(R.id.progressBarTop);
        bottomProgressBar = v.findViewById(R.id.progressBarBottom);
        emptyText = v.findViewById(R.id.textViewNothingSeemsTobe);
        emptyText.setText(getString(R.string.string_nothing_seems_to_be_here));
        // This must run before any load, because loadData uses the adapter and the scroll
        // listener. Nothing loads here; the first load comes from trackOpened or a refresh.
        setupRecyclerView(v);

        swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setBackgroundColor(getResources().getColor(R.color.white));
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        BaseRecyclerViewFragment.this.onRefresh();
                    }
                }
        );
    }

    @Override
    public void trackOpened(boolean firstVisible){
        super.trackOpened(firstVisible);

        // Data reloads only when firstVisible is true; otherwise the current list is kept.
        if(firstVisible) {
            if (hasCachedItems())
                showItems(getCachedItems(), true);
            else
                loadData(getInitialPage(), true);
        }
    }
}
