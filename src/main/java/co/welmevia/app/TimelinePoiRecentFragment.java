/*
 * Shows the recent shares for the place held by the hosting TimelineOfPoiActivity, in both a grid
 * and a list, with only the one picked by the toggle image's tag visible. When the view is created
 * it wires up views and adapters, requests the first page, and registers a ShareReceiver that
 * edits or removes shares already shown. Reaching the end of either view sends the ids of every
 * share in the grid adapter and asks for the next page. Whether paginationRequest is null decides
 * if a result replaces or extends both adapters. The shared loading and endReached flags limit
 * grid paging.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.ShotMediaGridAdapter;
import co.welmevia.adapter.TimelinePoiAdapter;
import co.welmevia.analytics.ViewName;
import co.welmevia.customviews.timeline.WAContainer;
import co.welmevia.helpers.EndlessScrollListener;
import co.welmevia.helpers.PreCachingLayoutManager;

import app.actions.AppActions;
import app.actions.ShareReceiver;
import app.actions.ShotCallback;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.IdList;
import app.ui.base.BaseFragment;
import app.model2.Poi;
import app.model2.Share;
import app.util.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class TimelinePoiRecentFragment extends BaseFragment {
    private RelativeLayout gridLayout;
    private RelativeLayout listLayout;
    private TextView emptyMessage;
    private ImageView viewToggle;
    private GridView gridView;
    private ShotApiService apiService;
    private ShareReceiver poiUpdateManager;
    /**
     * Holds only the latest page passed to updateListAdapter, not everything shown.
     */
    private List<Share> poiList;
    /**
     * Every page shown in the list, in order; the receiver callbacks search and edit this copy.
     */
    private List<Share> accumulatedPois;
    private Poi timelineInfo;
    private WAContainer recyclerContainer;
    private ProgressBar loadingProgress;
    private ProgressBar gridEndProgress;
    private ProgressBar listEndProgress;
    private PreCachingLayoutManager layoutManager;
    private TimelinePoiAdapter listAdapter;
    private ShotMediaGridAdapter gridAdapter;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Null means the next result is a first page and replaces adapter contents. Once a scroll
     * listener sets it, nothing here clears it until the view is rebuilt, so later results are
     * appended.
     */
    public IdList paginationRequest;
    /**
     * Load kinds passed through loadPois to showPois; only loadScroll, which comes from the grid,
     * can set endReached.
     */
    int loadInitial = 0, loadEndless = 1, loadScroll = 2;
    Boolean loading = false;
    /**
     * Set when a grid-scroll page comes back empty. Nothing here clears it, so the grid stops
     * asking for pages after that.
     */
    Boolean endReached=false;

    public TimelinePoiRecentFragment() {
        // Required empty public constructor
    }

    /**
     * Fetches one page for the current place, then hands the result to showPois with the caller's
     * load kind.
     */
    private void loadPois(final int loadType) {
        loading = true;
        // The cast requires the host to be a TimelineOfPoiActivity; any other activity throws
        // ClassCastException here.
        timelineInfo = ((TimelineOfPoiActivity) getActivity()).getPoi();
        Long poiId = timelineInfo.getPoiId();
        // Without an id list the first page is loaded, otherwise the shares after the given ids
        Call<List<Share>> loadGridData = null;
        if (paginationRequest == null) {
            loadGridData = apiService.getPoiRecentShots(poiId);
        } else {
            loadGridData = apiService.searchPoiRecentShots(poiId, paginationRequest);
        }
        // The loading flag is cleared when the request ends. Both scroll listeners check it, so one
        // page request is in flight at a time.
        loadGridData.enqueue(new ResponseCallback<List<Share>>(getBaseActivity()) {
            @Override
            protected void showError(String msg, String code) {
                // Clearing loading and hiding every progress bar on failure lets the next scroll
                // try again.
                loading = false;
                loadingProgress.setVisibility(View.GONE);
                gridEndProgress.setVisibility(View.GONE);
                listEndProgress.setVisibility(View.GONE);
                super.showError(msg, code);
            }

            @Override
            public void onSuccess(Response<List<Share>> response) {
                List<Share> recentShares = response.body();
                // The adapters get the new shares before the progress bars are hidden.
                showPois(recentShares, loadType);
                loading = false;
                loadingProgress.setVisibility(View.GONE);
                gridEndProgress.setVisibility(View.GONE);
                listEndProgress.setVisibility(View.GONE);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                // Does the same cleanup as showError but does not call the base handling.
                loading = false;
                loadingProgress.setVisibility(View.GONE);
                gridEndProgress.setVisibility(View.GONE);
                listEndProgress.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Creates the grid adapter and a scroll listener that pages in more shares when the grid's
     * last item comes into view.
     */
    private void initGridView() {
        gridAdapter = new ShotMediaGridAdapter(getActivity(), "79402");
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.log("GridView firstVisibleItem" + firstVisibleItem+ "\n" +
                        "LastVisibleItem"+totalItemCount);
                // Example: first visible 6 plus 6 visible equals 12 total, so the end is showing.
                // A request then starts only if none is running, the grid has items, and the end
                // is not yet reached.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loading && gridAdapter.getItems().size() > 0&&!endReached) {
                    if (gridAdapter.getItems().size() > 0&&!endReached) {
                        gridEndProgress.setVisibility(View.VISIBLE);
                        // Sends the ids of every share now in the grid, for example 12 ids for 12
                        // items, in the request.
                        paginationRequest = new IdList();
                        List<Long> ids = new ArrayList<>();
                        for(int i=0;i<gridAdapter.getItems().size();i++) {
                            ids.add(((Share) gridAdapter.getItems().get(i)).getShareId());
                        }
                        paginationRequest.setIds(ids);
                        loadPois(loadScroll);
                    }
                }
            }
        });
    }

    /**
     * Routes a page to both adapters, or decides what an empty page means.
     */
    private void showPois(List<Share> recentShares, int loadType) {
        // Only an empty page from grid scrolling marks the end; an empty first page or list page
        // does not.
        if(recentShares.size()==0&&loadType==loadScroll){
            endReached=true;
        }
        if (recentShares.size() > 0) {
            emptyMessage.setVisibility(View.GONE);
            updateGridAdapter(recentShares);
            updateListAdapter(recentShares);
        } else if (gridAdapter.getItems() != null && gridAdapter.getItems().size() == 0) {
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the grid's items on a first page and appends them otherwise, then shows the grid if
     * the toggle is in grid mode.
     */
    private void updateGridAdapter(List<Share> recentShares) {
        if (paginationRequest == null) {
            gridAdapter.setItems(recentShares);
        } else {
            gridAdapter.appendItems(recentShares);
        }
        if (recentShares != null) {
            if (recentShares.size() != 0) {
                // Tag "0" is grid mode; the list is hidden so only one layout shows.
                if (viewToggle.getTag().toString().equals("0")) {
                    gridLayout.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Mirrors updateGridAdapter for the list, also keeping accumulatedPois in step with the list
     * contents.
     */
    private void updateListAdapter(List<Share> recentShares) {
        this.poiList = recentShares;
        if (paginationRequest == null) {
            // The copy is rebuilt on a first page so receiver lookups match exactly what the list
            // shows.
            accumulatedPois = new ArrayList<>();
            accumulatedPois.addAll(poiList);
            listAdapter.replaceItems(poiList);
        } else {
            listAdapter.appendItems(recentShares);
            accumulatedPois.addAll(recentShares);
        }
        // Tag "1" is list mode.
        if (poiList != null && poiList.size() != 0 && viewToggle.getTag().toString().equals("1")) {
            gridLayout.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the layout that matches the toggle tag; any other tag leaves both layouts unchanged.
     */
    public void updateViewMode() {
        if (viewToggle.getTag().toString().equals("0")) {
            listLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.VISIBLE);
        } else if (viewToggle.getTag().toString().equals("1")) {
            gridLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread and only re-reads the toggle tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeGridvsListEvent(ChangeGridListEvent event) {
        updateViewMode();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.PoiTimelineRecent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_timeline_top_recent, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated, so share updates stop reaching views that
        // are gone.
        poiUpdateManager.unregister();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyMessage = (TextView) view.findViewById(R.id.textViewNothingSeemsTobe);
        emptyMessage.setText(getResources().getString(R.string.string_nothing_seems_to_be_here));
        // The toggle belongs to the activity's layout, so it is looked up there rather than in
        // this fragment's view.
        viewToggle = (ImageView) getActivity().findViewById(R.id.imageViewPoiTimelinegridList);

        // Reset so the first load after view creation replaces adapter contents instead of
        // appending.
        paginationRequest = null;
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        poiList = new ArrayList<>();
        gridLayout = (RelativeLayout) view.findViewById(R.id.rl_grid_ms);
        listLayout = (RelativeLayout) view.findViewById(R.id.rl_rv_ms);
        gridView = (GridView) view.findViewById(R.id.gv_ms);
        loadingProgress = (ProgressBar) view.findViewById(R.id.progressBarLoading);
        gridEndProgress = (ProgressBar) view.findViewById(R.id.pb_end_ms);
        listEndProgress = (ProgressBar) view.findViewById(R.id.pb_rv_end_ms);
        recyclerContainer = (WAContainer) view.findViewById(R.id.rv_shares_fav);
        listAdapter = new TimelinePoiAdapter(getBaseActivity(), recyclerContainer);
        layoutManager = new PreCachingLayoutManager(getActivity());
        recyclerContainer.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(ScreenUtils.getRealHeight());
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // This check does not look at loading or endReached. The ids come from the grid
                // adapter, which holds the same pages as the list.
                if (listAdapter.getItemCount() > 0) {
                    listEndProgress.setVisibility(View.VISIBLE);
                    paginationRequest = new IdList();
                    List<Long> ids = new ArrayList<>();
                    for(int i=0;i<gridAdapter.getItems().size();i++) {
                        ids.add(((Share) gridAdapter.getItems().get(i)).getShareId());
                    }
                    paginationRequest.setIds(ids);
                    loadPois(loadEndless);
                }
            }
        };

        recyclerContainer.addOnScrollListener(endlessScrollListener);
        recyclerContainer.setAdapter(listAdapter);
        initGridView();
        // Called only after both adapters exist, because showPois updates both.
        loadPois(loadInitial);

        poiUpdateManager = new ShareReceiver(getContext());
        poiUpdateManager.register(new ShotCallback() {
            @Override
            public void onShotSelected(Share poi) {
                // Replaces the matching share in place; clearing the recycled view pool stops old
                // views from being reused for it.
                int targetIndex = AppActions.indexOfPost(accumulatedPois, poi.getShareId());
                if (targetIndex != -1 && listAdapter != null) {
                    accumulatedPois.set(targetIndex, poi);
                    recyclerContainer.getRecycledViewPool().clear();
                    listAdapter.updateItem(poi);
                }
            }

            @Override
            public void onIdSelected(Long id) {
                int targetIndex = AppActions.indexOfPost(accumulatedPois, id);
                if (targetIndex != -1 && listAdapter != null && gridAdapter != null) {
                    // Both adapters are given accumulatedPois after the removal, so both show the
                    // same reduced set.
                    accumulatedPois.remove(targetIndex);
                    listAdapter.setItems(accumulatedPois);
                    listAdapter.notifyDataSetChanged();
                    gridAdapter.assignItems(accumulatedPois);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Event with no fields, used only to signal that the toggle changed.
     */
    public static class ChangeGridListEvent {
    }
}
