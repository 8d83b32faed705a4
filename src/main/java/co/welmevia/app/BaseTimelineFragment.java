/*
 * Hosts a TimelineContainer and connects it to subclasses. onViewCreated finds the container and
 * gives it a data source whose callbacks call the abstract fetchTimeline and getTimelineType and
 * the overridable prepareItems, wrapping each ChatDraft cursor in a StateHolder. The first
 * trackOpened call finishes setup: it enables caching for feed-based subclasses, initializes the
 * container, and attaches the listeners stored earlier through the setters. Visibility hints are
 * forwarded to the container as window visibility changes. setLayoutType and trackOpened use the
 * container without a null check, so they need onViewCreated to have run first.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.OnScrollListener;

import co.welmevia.customviews.timeline.LayoutType;
import co.welmevia.customviews.timeline.TimelineContainer;
import co.welmevia.customviews.timeline.TimelineDataSource;
import co.welmevia.customviews.timeline.TimelineListener;
import co.welmevia.customviews.timeline.TimelineType;

import app.chat.ChatDraft;
import app.model2.Share;
import app.ui.base.BaseFragment;
import app.ui.base.StateHolder;

import java.util.List;

import retrofit2.Call;

public abstract class BaseTimelineFragment extends BaseFragment {

    protected TimelineContainer<StateHolder> timelineContainer;
    /**
     * The data source returns this field as the container's default layout, so setLayoutType
     * updates both this field and the container.
     */
    private LayoutType layoutType = LayoutType.LINEAR;
    /**
     * Passed to the container only once, on the first trackOpened, so a listener set after that is
     * never handed on.
     */
    private TimelineListener containerListener;
    /**
     * Read by the wrapping scroll listener on every scroll-state change, so setting or replacing
     * it works before or after the first open.
     */
    private OnScrollListener scrollListener;

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
        // timelineContainer is dereferenced without a null check, so this needs onViewCreated to
        // have run first.
        timelineContainer.setLayoutTypeAndBind(layoutType);
    }

    public LayoutType getLayoutType() {
        return this.layoutType;
    }

    public Share getVisibleShare() {
        // Returns null before the view exists or after it has been torn down.
        if (timelineContainer != null) {
            return timelineContainer.getVisibleShare();
        } else {
            return null;
        }
    }

    public void refreshTimeline() {
        if (timelineContainer != null) {
            timelineContainer.reloadShares();
        }
    }

    public void loadMoreTimeline() {
        if (timelineContainer != null) {
            timelineContainer.scrollToTop();
        }
    }

    public void setContainerListener(TimelineListener listener) {
        this.containerListener = listener;
    }

    public void setScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutResId so subclasses can use their own layout, but it must
        // contain R.id.timelineBaseContainer because onViewCreated looks it up.
        View view = inflater.inflate(getLayoutResId(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returns null if the layout lacks this id, and the setDataSource call below would then
        // throw.
        timelineContainer = view.findViewById(R.id.timelineBaseContainer);
        timelineContainer.setDataSource(new TimelineDataSource<StateHolder>() {

            @Override
            public List<Share> filterShares(List<Share> list, boolean isForRefresh) {
                // Every loaded page passes through prepareItems with its refresh flag;
                // FollowingTimelineFragment uses this to put pending shares first on a refresh.
                return BaseTimelineFragment.this.prepareItems(list, isForRefresh);
            }

            @Override
            public TimelineType getTimelineType() {
                return BaseTimelineFragment.this.getTimelineType();
            }

            @Override
            public LayoutType getDefaultLayoutType() {
                return layoutType;
            }

            @Override
            public Call<List<Share>> fetchShares(StateHolder nextPage) {
                return fetchTimeline(nextPage);
            }

            // The paging and first-page requests wrap the cursor in the same way; fetchTimeline
            // implementations read it back from StateHolder.state.
            @Override
            public StateHolder createPagingRequest(ChatDraft chatDraft) {
                StateHolder state = new StateHolder();
                state.state = chatDraft;
                return state;
            }

            @Override
            public StateHolder createFirstPageRequest(ChatDraft chatDraft) {
                StateHolder state = new StateHolder();
                state.state = chatDraft;
                return state;
            }

            @Override
            public int getSpanCount() {
                return 2;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can be called before the view is created, when the container is still
        // null.
        if (timelineContainer == null) {
            return;
        }

        // Visible maps to View.VISIBLE and hidden maps to View.GONE, never INVISIBLE.
        if (isVisibleToUser) {
            timelineContainer.onWindowVisibilityChanged(View.VISIBLE);
        } else {
            timelineContainer.onWindowVisibilityChanged(View.GONE);
        }
    }

    @Override
    public void trackOpened(boolean firstVisible) {
        super.trackOpened(firstVisible);

        // The container is initialised only on the first open, and it is not null-checked, so
        // this must run after onViewCreated.
        if (firstVisible) {
            TimelineContainer<StateHolder> container = timelineContainer;
            // Feed-based timelines (Discover, Following) use the container cache, and the
            // challenge timeline does not.
            container.setUseCache(this.isFeedBased());
            container.initialize();
            // The wrapper always calls the RecyclerView default and then forwards to whatever
            // scrollListener holds at that moment, skipping it when null.
            container.addScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (scrollListener != null) {
                        scrollListener.onScrollStateChanged(recyclerView, newState);
                    }
                }
            });
            container.setTimelineContainerListener(containerListener);
        }
    }

    public int getLayoutResId() {
        return R.layout.fragment_timeline_of_base;
    }

    /**
     * nextId carries the ChatDraft cursor in its state field; it is the same object built by the
     * data source's request methods.
     */
    public abstract Call<List<Share>> fetchTimeline(StateHolder nextId);

    public abstract boolean isFeedBased();

    public abstract TimelineType getTimelineType();

    /**
     * By default returns the page unchanged, on both refresh and paging loads.
     */
    public List<Share> prepareItems(List<Share> items, boolean isRefresh) {
        return items;
    }
}
