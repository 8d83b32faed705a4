/*
 * Shows the shots of the point of interest held by the host TimelineOfPoiActivity, both as a grid
 * and as a vertical list fed from the same responses. The tag on the activity's toggle image, "0"
 * or "1", decides which of the two is visible. The first load replaces both adapters. Reaching the
 * end of either view builds pagingKeys from every id in the grid adapter and appends the next
 * batch to both. Shot events from ShareReceiver update or remove entries in accumulatedShots and
 * push the change back into the adapters.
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
import app.model2.Poi;
import app.model2.Share;
import app.ui.base.BaseFragment;
import app.util.ScreenUtils;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class PoiTimelineRecentFragment extends BaseFragment {

    private WAContainer shotsContainer;
    private TimelinePoiAdapter timelineAdapter;

    private Poi poi;
    private ShotApiService api3;
    /**
     * A null value means the next request fetches the first page. Otherwise it holds the ids of
     * every shot already in the grid, and the set grows with each page.
     */
    private IdList pagingKeys;
    /**
     * Set in loadShots and cleared on success, on a server error and on a network error. Only the
     * grid's scroll trigger reads it.
     */
    private Boolean loading = false;
    /**
     * Only a grid-triggered page, page 2, that comes back empty sets this. Once set, the grid
     * stops asking for more.
     */
    private Boolean reachedEnd = false;
    private PreCachingLayoutManager layoutManager;
    private EndlessScrollListener endlessScrollListener;

    private List<Share> shots;
    /**
     * Holds every loaded shot in list order. Share events look up indices here, so it must stay in
     * step with the timeline adapter.
     */
    private List<Share> accumulatedShots;
    private ShotMediaGridAdapter gridAdapter;
    private RelativeLayout gridLayout, listLayout;
    private GridView gridView;
    private ProgressBar loadingBar, gridEndBar, listEndBar;

    private TextView emptyText;
    private ImageView gridListToggle;

    private ShareReceiver shotEventRegistrar;

    // Without paging keys the first page is requested, otherwise the shots after the listed ids.
    private void loadShots(final int page) {
        loading = true;
        // The host activity must be a TimelineOfPoiActivity, or this cast throws. The poi is
        // fetched again on every load.
        poi = ((TimelineOfPoiActivity) getActivity()).getPoi();

        Long poiId = poi.getPoiId();

        Call<List<Share>> call = pagingKeys == null ? api3.getPoiTopShotsAll(poiId) : api3.getPoiTopShots(poiId, pagingKeys);
        call.enqueue(new ResponseCallback<List<Share>>(getBaseActivity()) {
            @Override
            protected void showError(String title, String message) {
                // All three outcomes clear loading and hide the three progress bars, so a later
                // scroll to the end can trigger another request.
                loading = false;
                loadingBar.setVisibility(View.GONE);
                gridEndBar.setVisibility(View.GONE);
                listEndBar.setVisibility(View.GONE);
                super.showError(title, message);
            }

            @Override public void onSuccess(Response<List<Share>> result) {
                // The page number is passed through so handleShots can tell a grid-triggered page
                // (2) from the first load (0) and list paging (1).
                handleShots(result.body(), page);
                loading = false;
                loadingBar.setVisibility(View.GONE);
                gridEndBar.setVisibility(View.GONE);
                listEndBar.setVisibility(View.GONE);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                loading = false;
                loadingBar.setVisibility(View.GONE);
                gridEndBar.setVisibility(View.GONE);
                listEndBar.setVisibility(View.GONE);
                super.handleNetworkError(t);
            }
        });
    }

    private void setupGridView() {
        gridAdapter = new ShotMediaGridAdapter(getActivity(), "79402");
        gridView.setAdapter(gridAdapter);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.log("GridView firstVisibleItem"+firstVisibleItem+"\nLastVisibleItem"+totalItemCount);
                // Fires when the last item is on screen, for example firstVisibleItem 12 plus 8
                // visible equals a total of 20. It also requires that no request is in flight,
                // that the grid has items, and that the end has not been reached.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && gridAdapter.getItems().size()>0 && reachedEnd == false && gridAdapter.getItems().size() > 0) {
                    gridEndBar.setVisibility(View.VISIBLE);

                    // The keys list every grid id, not just the last one, so each request sends
                    // all shots loaded so far.
                    pagingKeys = new IdList();
                    List<Long> ids = new ArrayList<>();
                    for(int i=0;i<gridAdapter.getItems().size();i++) {
                        ids.add(gridAdapter.getItems().get(i).getShareId());
                    }
                    pagingKeys.setIds(ids);
                    loadShots(2);
                }
            }
        });
    }
    /**
     * The body must not be null, because its size is read straight away.
     */
    private void handleShots(final List<Share> shots, final int page) {
        if (shots.size() == 0 && page == 2) {
            reachedEnd = true;
        }
        if(shots.size()>0) {
            emptyText.setVisibility(View.GONE);
            updateGridAdapter(shots);
            updateListAdapter(shots);
        }
        else if(gridAdapter.getItems()!=null && gridAdapter.getItems().size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The same pagingKeys test as in updateListAdapter chooses between replacing and appending,
     * which keeps the grid and the list in step.
     */
    private void updateGridAdapter(List<Share> shots) {
        if (pagingKeys == null) {
            gridAdapter.setItems(shots);
        } else {
            gridAdapter.appendItems(shots);
        }
        // The toggle must carry a tag, or getTag().toString() throws. The grid is shown only in
        // mode "0".
        if(shots != null && shots.size() != 0 && gridListToggle.getTag().toString().equals("0")) {
            gridLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        }
    }
    private void updateListAdapter(List<Share> shots) {
        this.shots = shots;

        if (pagingKeys == null) {
            // A fresh copy is made, so removals through share events change this list and not the
            // response list handed to replaceItems.
            accumulatedShots = new ArrayList<>();
            accumulatedShots.addAll(this.shots);
            timelineAdapter.replaceItems(this.shots);
        } else {
            timelineAdapter.appendItems(shots);
            accumulatedShots.addAll(shots);
        }
        if(this.shots != null && this.shots.size() != 0 && gridListToggle.getTag().toString().equals("1")) {
            gridLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any tag other than "0" or "1" leaves both layouts unchanged.
     */
    public void refreshViewToggle(){
        if(gridListToggle.getTag().toString().equals("0")) {
            listLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.VISIBLE);
        }
        else if(gridListToggle.getTag().toString().equals("1")){
            gridLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs on the main thread each time a GridListChangedEvent is posted, but only while this
     * object is registered with the EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeGridvsListEvent(GridListChangedEvent e) {
        refreshViewToggle();
    }
    public static class GridListChangedEvent {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewName(ViewName.PoiTimelineTop);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_timeline_top_recent, container, false);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so each view lifetime holds exactly one
        // registration.
        shotEventRegistrar.unregister();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyText = view.findViewById(R.id.textViewNothingSeemsTobe);
        emptyText.setText(getResources().getString(R.string.string_nothing_seems_to_be_here));

        // The toggle belongs to the activity's layout, not the fragment's, so it is looked up
        // through getActivity().
        gridListToggle = getActivity().findViewById(R.id.imageViewPoiTimelinegridList);

        // Resetting the keys makes a recreated view start again with a full first load that
        // replaces both adapters.
        pagingKeys = null;
        api3 = RetrofitClient.getRetrofit().create(ShotApiService.class);
        shots = new ArrayList<>();

        gridLayout = view.findViewById(R.id.rl_grid_ms);
        listLayout = view.findViewById(R.id.rl_rv_ms);
        gridView = view.findViewById(R.id.gv_ms);
        loadingBar = view.findViewById(R.id.progressBarLoading);
        gridEndBar = view.findViewById(R.id.pb_end_ms);
        listEndBar = view.findViewById(R.id.pb_rv_end_ms);
        shotsContainer = view.findViewById(R.id.rv_shares_fav);
        timelineAdapter = new TimelinePoiAdapter(getBaseActivity(), shotsContainer);
        layoutManager = new PreCachingLayoutManager(getActivity());

        shotsContainer.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setExtraLayoutSpace(ScreenUtils.getRealHeight());

        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The paging keys are built from the grid adapter's ids, which hold the same shots
                // as the list. The request uses page 1, so an empty result here never sets
                // reachedEnd.
                if(timelineAdapter.getItemCount()>0) {

                    listEndBar.setVisibility(View.VISIBLE);

                    pagingKeys = new IdList();
                    List<Long> ids = new ArrayList<>();
                    for(int i=0;i<gridAdapter.getItems().size();i++) {
                        ids.add(gridAdapter.getItems().get(i).getShareId());
                    }
                    pagingKeys.setIds(ids);

                    loadShots(1);
                }
            }
        };
        shotsContainer.addOnScrollListener(endlessScrollListener);
        shotsContainer.setAdapter(timelineAdapter);

        setupGridView();
        loadShots(0);

        shotEventRegistrar = new ShareReceiver(getContext());
        shotEventRegistrar.register(new ShotCallback() {
            @Override
            public void onShotSelected(Share share) {
                // Clearing the recycled view pool discards pooled holders, so none bound to the
                // old share is reused. updateItem then refreshes the row. A share that is not in
                // accumulatedShots is ignored.
                int i = AppActions.indexOfPost(accumulatedShots, share.getShareId());
                if(i!=-1 && timelineAdapter!=null) {
                    accumulatedShots.set(i, share);
                    shotsContainer.getRecycledViewPool().clear();
                    timelineAdapter.updateItem(share);
                }
            }
            @Override
            public void onIdSelected(Long id) {
                // Removes the shot with this id from accumulatedShots, then resets both adapters
                // to that list so the grid and the list stay identical. An unknown id changes
                // nothing.
                final int i = AppActions.indexOfPost(accumulatedShots, id);
                if(timelineAdapter!=null) {
                    if(i!=-1) {
                        accumulatedShots.remove(i);
                        timelineAdapter.setItems(accumulatedShots);
                        timelineAdapter.notifyDataSetChanged();

                        gridAdapter.assignItems(accumulatedShots);
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
