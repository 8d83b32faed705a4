/*
 * A view holding a paged, pull-to-refresh list of Share items whose data comes from a pluggable
 * TimelineDataSource. The caller sets the data source, and optionally enables the cache, and then
 * calls initialize(). initialize builds the layout manager, endless-scroll paging, swipe refresh
 * and adapter. It then either shows cached shares or requests the first page. Every result passes
 * through applyShares: first-page results replace the list and are cached, while paging results
 * are appended. init also registers the view as the host Navigator's lifecycle listener and
 * attaches a ShareReceiver that updates or removes listed items until onDestroyed.
 */
package co.welmevia.customviews.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.welmevia.adapter.TimelineContainerAdapter;
import co.welmevia.app.R;
import co.welmevia.helpers.EndlessScrollListener;
import co.welmevia.helpers.PreCachingLayoutManager;

import app.actions.ShareReceiver;
import app.actions.ShotCallback;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.IdList;
import app.chat.ChatDraft;
import app.model2.GeoPoint;
import app.model2.Share;
import app.ui.base.BaseActivity;
import app.ui.base.LifecycleListener;
import app.ui.base.Navigator;
import app.ui.base.StateHolder;
import app.util.CacheStore;
import app.util.MediaManager;
import app.util.PrefsStore;

import java.util.List;

import retrofit2.Response;

public class TimelineContainer<T extends StateHolder> extends RelativeLayout implements LifecycleListener {
    private WAContainer shareList;
    private TimelineContainerAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private ProgressBar loadingBar;
    private TextView emptyText;

    private SwipeRefreshLayout swipeRefresh;
    private ShareReceiver shareBindingHandler;
    private Context context;
    /**
     * Off by default. When on, the first-page results and the items left at detach are saved, and
     * initialize reads from the cache.
     */
    private boolean useCache = false;


    /**
     * Overwritten from the data source each time setLayoutType runs.
     */
    private int spanCount = 2;
    private LayoutType layoutType = LayoutType.LINEAR;
    /**
     * Must be set before initialize, reloadShares or loadMoreShares run, because each dereferences
     * it.
     */
    private TimelineDataSource<T> dataSource;

    private TimelineListener listener;

    protected ShotApiService apiService;

    public TimelineContainer(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    /**
     * Saves under the data source's timeline type, so each timeline kind keeps its own cached
     * list.
     */
    private void saveToCacheIfEnabled(List<Share> currentChats) {
        if (useCache)
            MediaManager.saveGroupsAndNotify(currentChats, dataSource.getTimelineType());
    }

    /**
     * The data source filters the list, told whether this is a first page. For example, a
     * first-page response of 10 shares replaces the adapter's items and is cached, while a paging
     * response is appended.
     */
    private void applyShares(List<Share> currentChats, T fetchRequest) {

        final List<Share> readyToProcess = dataSource.filterShares(currentChats, requiresFiltering(fetchRequest));

        if (requiresFiltering(fetchRequest)) {
            adapter.replaceItems(readyToProcess);
            saveToCacheIfEnabled(readyToProcess);
        } else
            adapter.appendItems(readyToProcess);

    }

    /**
     * A request counts as new only when its state's paging reports the first page.
     */
    private boolean requiresFiltering(T fetchRequest) {
        return fetchRequest.state.getPaging().isFirstPage();
    }

    /**
     * Ends both loading indicators. The empty text shows when the adapter has no items; otherwise
     * the list shows.
     */
    private void updateEmptyState() {
        loadingBar.setVisibility(GONE);

        if (adapter.getItems().size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            shareList.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            shareList.setVisibility(View.VISIBLE);
        }
        hideRefreshing();
    }

    /**
     * The layout manager is created before the EndlessScrollListener, which takes it in its
     * constructor.
     */
    public void initialize() {

        showRefreshing();

        setLayoutType(dataSource.getDefaultLayoutType());

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMoreShares();
            }
        };

        shareList.setLayoutManager(layoutManager);
        shareList.addOnScrollListener(scrollListener);
        shareList.setItemAnimator(new DefaultItemAnimator());
        // Window focus changes are forwarded to the list as visible or gone, mirroring
        // onWindowVisibilityChanged below.
        shareList.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {

            @Override public void onWindowFocusChanged(boolean hasFocus) {
                if (adapter != null && shareList != null) {
                    shareList.onWindowVisibilityChanged(hasFocus ? VISIBLE : GONE);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadShares();

            }


        });

        // The context must be a BaseActivity here, or the cast throws.
        adapter = new TimelineContainerAdapter((BaseActivity) getContext(), shareList, dataSource.getDefaultLayoutType());
        adapter.setTimelineType(dataSource.getTimelineType());

        shareList.setAdapter(adapter);


        List<Share> currentChats = null;

        if (useCache)
            currentChats = CacheStore.getTimeline(getContext(), dataSource.getTimelineType());

        // A non-empty cache is applied as a first-page result, which replaces the items and
        // re-caches them. No network request is made on this path until a refresh or a page load.
        if (currentChats != null && currentChats.size() > 0) {
            applyShares(currentChats, dataSource.createFirstPageRequest(buildRequest()));
            updateEmptyState();
        } else
            loadShares(dataSource.createFirstPageRequest(buildRequest()));

    }

    public void removeShare(Share sharePosted) {
        adapter.deleteItem(sharePosted);
    }

    public void scrollToItem(int index) {
        layoutManager.scrollToPosition(index);
    }

    public void scrollToTop() {
        if (shareList != null) shareList.scrollToPosition(0);
    }

    public void insertShare(Share posted) {
        adapter.replaceItem(posted);
    }

    public void refreshItemAt(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * The first-page request carries an empty seen-id list and the current location.
     */
    private ChatDraft buildRequest() {
        ChatDraft chatDraft = new ChatDraft();
        IdList seenList = new IdList();

        chatDraft.setSeenIds(seenList);
        GeoPoint geoPoint = getCoordinate();
        chatDraft.setCurrentLocation(geoPoint);

        return chatDraft;
    }

    /**
     * Falls back to a new GeoPoint when no location is stored, so requests never carry a null
     * location.
     */
    private GeoPoint getCoordinate() {
        GeoPoint point = PrefsStore.getLocation(getContext());
        if (point == null)
            point = new GeoPoint();
        return point;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onDestroyed() {
        // Unregisters the share receiver that init registered.
        shareBindingHandler.unregister();
    }

    public LayoutType getCurrentLayoutType() {
        return layoutType;
    }

    /**
     * Return first visible item position
     */
    public int getFirstVisibleItemPosition() {

        // GridLayoutManager is a LinearLayoutManager, so grids take this branch. For a staggered
        // grid, the first span's position is used.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
        } else
            return -1;
    }

    /**
     * Only creates the manager and records the type. setLayoutTypeAndBind attaches the new manager
     * to the list and the scroll listener.
     */
    private void setLayoutType(LayoutType layoutType) {

        spanCount = dataSource.getSpanCount();
        switch (layoutType) {
            case LINEAR: {
                layoutManager = new PreCachingLayoutManager(getContext());
                break;
            }
            case GRID: {
                layoutManager = new GridLayoutManager(getContext(), spanCount);
                break;
            }
            case STAGGERED_GRID: {

                layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);

                break;
            }
        }

        this.layoutType = layoutType;
    }

    /**
     * Enable swipe refresh view
     */

    private void showRefreshing() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(true);
    }

    /**
     * Hide swipe refresh view
     */
    private void hideRefreshing() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Return visible share in the timeline
     */
    public Share getVisibleShare() {
        // Returns null when no position is found (-1) or when the position is past the list. For
        // example, with 5 items and position 7, it returns null.
        int position = findLastVisiblePosition();
        return adapter.getItems() != null && adapter.getItems().size() > position && position != -1 ? adapter.getItems().get(position) : null;
    }

    private int findLastVisiblePosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // For a staggered grid, this returns the first visible position of the first span, not
            // the last.
            return ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
        } else
            return -1;
    }

    public void addScrollListener(RecyclerView.OnScrollListener newListener) {
        shareList.addOnScrollListener(newListener);
    }

    public TimelineContainer setDataSource(TimelineDataSource<T> dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    /**
     * Requires initialize to have run, because it uses the adapter and scrollListener that
     * initialize creates.
     */
    public void setLayoutTypeAndBind(LayoutType layoutType) {
        setLayoutType(layoutType);

        adapter.setLayoutType(layoutType);
        shareList.setLayoutManager(layoutManager);
        scrollListener.setLayoutManager(layoutManager);
    }

    private void loadShares(T fetchRequest) {

        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        // Every outcome resets the endless-scroll listener so the next scroll to the end can
        // trigger another page, then updates the empty state.
        dataSource.fetchShares(fetchRequest).enqueue(new ResponseCallback<List<Share>>(((Navigator) context)) {
            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
                scrollListener.reset();
                updateEmptyState();
            }

            @Override
            public void onSuccess(Response<List<Share>> response) {

                scrollListener.reset();
                final List<Share> currentChats = response.body();
                // The request passed in decides whether the result replaces or appends the list.
                applyShares(currentChats, fetchRequest);
                updateEmptyState();


            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                scrollListener.reset();
                updateEmptyState();

            }
        });

    }

    /**
     * The seen list holds the ids of every loaded share that has one, so the paging request can
     * ask for shares not yet shown. When the adapter is empty, no request is sent.
     */
    private void loadMoreShares() {
        loadingBar.setVisibility(VISIBLE);
        final List<Share> currentItems = adapter.getItems();
        if (currentItems != null && currentItems.size() > 0) {
            ChatDraft chatDraft = new ChatDraft();

            IdList seenList = new IdList();
            for (Share share : currentItems) {
                if (share.getShareId() != null) {
                    seenList.addId(share.getShareId());
                }
            }

            GeoPoint geoPoint = getCoordinate();

            chatDraft.setCurrentLocation(geoPoint);
            chatDraft.setSeenIds(seenList);

            loadShares(dataSource.createPagingRequest(chatDraft));

        }
    }

    /**
     * If the cache is enabled, the adapter's valid items are written to it when the view leaves
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            final List<Share> validShares = adapter.getValidItems();

            saveToCacheIfEnabled(validShares);
        }

    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The window visibility is forwarded to the list view.
        if (adapter != null && shareList != null) shareList.onWindowVisibilityChanged(visibility);
    }

    public TimelineContainer setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    @Override
    public void scrollBy(int x, int y) {
        shareList.scrollBy(x, y);
    }

    public void setTimelineContainerListener(TimelineListener listener) {
        this.listener = listener;
    }

    public void updateShareInList(Share share) {
        adapter.insertItem(share);
    }

    /**
     * The listener is told first. Then the spinner starts and the empty text hides while a fresh
     * first page is requested; without an adapter, nothing is fetched.
     */
    public void reloadShares() {

        if (listener != null) {
            listener.onRefreshRequested();
        }

        showRefreshing();
        emptyText.setVisibility(GONE);

        if (adapter != null)
            loadShares(dataSource.createFirstPageRequest(buildRequest()));
    }

    /**
     * The context must be a Navigator, because it is cast to register this view for lifecycle
     * callbacks.
     */
    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_timeline_base_container, this);
        this.context = context;
        ((Navigator) context).setLifecycleListener(this);

        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);

        loadingBar = v.findViewById(R.id.progressBarBottom);

        emptyText = v.findViewById(R.id.textViewNothingSeemsTobe);
        emptyText.setText(getResources().getString(R.string.string_nothing_seems_to_be_here));
        swipeRefresh = v.findViewById(R.id.timelineSwipeRefreshLayout);
        swipeRefresh.setBackgroundColor(getResources().getColor(R.color.white));
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        shareList = v.findViewById(R.id.rv_shares);

        shareBindingHandler = new ShareReceiver(getContext());
        // A broadcast share replaces its listed copy, and a broadcast id removes that item. Shares
        // not in the adapter are ignored.
        shareBindingHandler.register(new ShotCallback() {

            @Override public void onShotSelected(Share currentShot) {
                if (adapter != null && adapter.containsItem(currentShot.getShareId())) {
                    adapter.updateItem(currentShot);
                }
            }

            @Override public void onIdSelected(Long shotId) {
                if (adapter != null && adapter.containsItem(shotId)) {
                    adapter.removeItemById(shotId);
                }
            }
        });

    }

}
