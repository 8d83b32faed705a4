/*
 * Following timeline with pending-share handling and a coach mark for guests. On refresh,
 * prepareItems puts the pending shares stored in PrefsStore ahead of the fetched ones. Sticky
 * events apply single shares to the container, remove them, or scroll so that a given view lands
 * near mid-screen. For guests, the first open schedules a runnable that waits 15 seconds. If the
 * tab is visible and online it scrolls to and refreshes the first item; otherwise it switches
 * navigation to the following tab and retries every two seconds. onDestroyView cancels it.
 */
package co.welmevia.app;

import android.os.Handler;
import android.view.View;

import co.welmevia.application.WAApplication;
import co.welmevia.customviews.timeline.TimelineType;

import app.actions.AppActions;
import app.model2.Share;
import app.ui.base.StateHolder;
import app.util.ScreenUtils;
import app.util.PrefsStore;
import app.util.prefs.AppPrefs;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class FollowingTimelineFragment extends BaseTimelineFragment {

    private Handler handler;
    /**
     * Kept so onDestroyView can remove this exact runnable, including its two-second retries.
     */
    private Runnable refreshRunnable;

    @Override
    public Call<List<Share>> fetchTimeline(StateHolder nextId) {
        return api.getFollowingTimeline(nextId.state);
    }

    @Override
    public List<Share> prepareItems(List<Share> items, boolean isRefresh) {
        // Only refresh loads get the pending shares; later pages are passed through unchanged.
        if (isRefresh) {
            prependCachedItems(items);
        }

        return items;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onInsertPendingShare(InsertPendingShareEvent event) {
        // Each pending-share handler applies its share to the container and then removes the
        // sticky event, so the share is applied once.
        timelineContainer.updateShareInList(event.share);
        EventBus.getDefault().removeStickyEvent(InsertPendingShareEvent.class);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdatePendingShare(UpdatePendingShareEvent event) {
        timelineContainer.insertShare(event.share);
        EventBus.getDefault().removeStickyEvent(UpdatePendingShareEvent.class);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRemovePendingShare(RemovePendingShareEvent event) {
        timelineContainer.removeShare(event.share);
        EventBus.getDefault().removeStickyEvent(RemovePendingShareEvent.class);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onScrollToPositionWithOffset(ScrollToPositionEvent event) {
        EventBus.getDefault().removeStickyEvent(ScrollToPositionEvent.class);
        int[] location = new int[2];
        event.view.getLocationInWindow(location);
        // location[1] is the view's top in the window, and the target is half the real screen
        // height plus 60 px. For example, with a height of 2000 and a top of 1300, the list
        // scrolls by 1300 - 1060 = 240; a negative value scrolls up.
        int scrollY = location[1] - (ScreenUtils.getRealHeight() / 2 + 60);

        // A zero offset means the view is already at the target, so no scroll is issued.
        if (scrollY != 0) {
            timelineContainer.scrollBy(0, scrollY);
        }
    }

    public static class ScrollToPositionEvent {
        /**
         * Must be non-null and laid out, since its window position decides the scroll offset.
         */
        public View view;
    }

    public static class InsertPendingShareEvent {
        Share share;

        public InsertPendingShareEvent(Share share) {
            this.share = share;
        }
    }

    public static class UpdatePendingShareEvent {
        Share share;

        public UpdatePendingShareEvent(Share share) {
            this.share = share;
        }
    }

    public static class RemovePendingShareEvent {
        Share share;

        public RemovePendingShareEvent(Share share) {
            this.share = share;
        }
    }

    public static class CoachMarkTimelineEvent {
    }

    private void scheduleRefresh() {
        // new Handler() binds to the calling thread's Looper, here the one trackOpened runs on.
        handler = new Handler();
        long DELAY_MILLIS = 15_000;
        handler.postDelayed(refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Marks the coach mark as started before scrolling, so this branch and the retry
                // loop run at most once.
                if (AppActions.isNetworkConnected(getBaseActivity()) && isUserVisible() && !AppPrefs.isCoachmarkStarted(WAApplication.getAppContext())) {
                    AppPrefs.setCoachmarkStarted(WAApplication.getAppContext());
                    timelineContainer.scrollToItem(0);
                    timelineContainer.refreshItemAt(0);
                } else if (!AppPrefs.isCoachmarkStarted(WAApplication.getAppContext())) {
                    EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.HOME));
                    EventBus.getDefault().postSticky(new HomeFragment.HomeMenuSelectEvent(HomeFragment.MenuTab.FOLLOWING));
                    // Re-posts this same runnable, which refreshRunnable still references, so
                    // removeCallbacks in onDestroyView also cancels pending retries.
                    handler.postDelayed(this, 2000);
                }
            }
        }, DELAY_MILLIS);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStartCoachMarkTimeline(CoachMarkTimelineEvent event) {
        EventBus.getDefault().removeStickyEvent(CoachMarkTimelineEvent.class);
        // Only connectivity is checked here; visibility and the started flag are not, so each
        // event restarts the coach-mark scroll.
        if (AppActions.isNetworkConnected(getBaseActivity())) {
            AppPrefs.setCoachmarkStarted(WAApplication.getAppContext());
            timelineContainer.scrollToItem(0);
            timelineContainer.refreshItemAt(0);
        }
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        refreshRunnable = null;
        super.onDestroyView();
    }

    @Override
    public void trackOpened(boolean firstVisible) {
        super.trackOpened(firstVisible);

        // Scheduled only on the first open and only in guest mode.
        if (firstVisible && AppActions.isGuestMode()) {
            scheduleRefresh();
        }
    }

    @Override
    public boolean isFeedBased() {
        return true;
    }

    @Override
    public TimelineType getTimelineType() {
        return TimelineType.FOLLOWING;
    }

    private List<Share> prependCachedItems(List<Share> items) {
        // Without an attached activity the pending store cannot be read, so items come back
        // unchanged.
        if (getActivity() == null) {
            return items;
        }

        List<Share> cachedItems = PrefsStore.getPending(getActivity());
        if (cachedItems != null && cachedItems.size() > 0) {
            // Inserts the pending shares at index 0 in stored order, changing the passed list in
            // place, so it must be mutable. For example, 2 pending shares and 10 fetched ones give
            // 12 items with the pending ones first.
            items.addAll(0, cachedItems);
        }

        return items;
    }
}
