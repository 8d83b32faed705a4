/*
 * Runs the home screen: a profile header inside a collapsible app bar, a selector of timeline
 * tabs, and a map button. The first trackOpened call builds the tabs from login and verification
 * state and then appends a tab for each joined challenge as it loads. After that, EventBus events
 * add, remove, refresh or select tabs and expand or collapse the app bar. The app bar listener
 * stores its state in expandState and posts it again as TimelineExpandEvent. The event handlers
 * and trackOpened use timelineMenuSelector and appBarLayout, which are assigned in onViewCreated.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.actions.AppActions;
import app.actions.ChallengeManager;
import app.challenge.Challenge;
import app.model2.Share;
import app.ui.base.BaseFragment;
import app.util.PermissionUtils;
import app.util.prefs.AppPrefs;

import co.welmevia.application.WAApplication;
import co.welmevia.customviews.header.WAProfileHeader;
import co.welmevia.customviews.timeline.menu.TimelineMenuItem;
import co.welmevia.customviews.timeline.menu.TimelineSelectorMenuLayout;
import co.welmevia.helpers.AppBarStateListener;
import co.welmevia.helpers.LocationHelper;
import co.welmevia.service.location.LocationService;

import com.google.android.material.appbar.AppBarLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the tab items by string key: MenuTab.name() for fixed tabs and the template id string
     * for challenge tabs.
     */
    private TimelineSelectorMenuLayout timelineMenuSelector;
    /**
     * Package-private so that TimelineMenuListener, ScrollStateListener and
     * AlphaAnimationEndListener can reach the header and the map button through their home
     * reference.
     */
    WAProfileHeader profileHeader;
    ImageView mapButton;
    private AppBarLayout appBarLayout;
    /**
     * Last state reported by the app bar listener. It is null until the first callback, and
     * touchListener treats null as not expanded.
     */
    private AppBarStateListener.AppBarState expandState;

    public HomeFragment() {}

    // =========================================================================
    // Menu
    // =========================================================================

    public enum MenuTab {
        /**
         * Each constant's name() is also its tab key, so renaming a constant changes the key that
         * onSelectHomeMenu, onReloadTabs and removeTab look up.
         */
        DISCOVER,
        FOLLOWING,
        SHOTMOD,
    }

    /**
     * Maps the tab to its label string and fragment class, with tab.name() as the key. The method
     * returns null only for a constant that has no case here.
     */
    private TimelineMenuItem createTabItem(MenuTab tab) {
        TimelineMenuItem item = null;
        switch (tab) {
            case FOLLOWING:
                item = new TimelineMenuItem(
                        getString(R.string.timeline_tab_following),
                        tab.name(),
                        false,
                        FollowingTimelineFragment.class);
                break;
            case DISCOVER:
                item = new TimelineMenuItem(
                        getString(R.string.timeline_tab_discover),
                        tab.name(),
                        false,
                        DiscoverTimelineFragment.class);
                break;
            case SHOTMOD:
                item = new TimelineMenuItem(
                        getString(R.string.timeline_tab_shotmod),
                        tab.name(),
                        false,
                        ShotModTimelineFragment.class);
                break;
        }
        return item;
    }

    /**
     * Uses the template id string as the key, so there is at most one tab per challenge template;
     * onOpenChallengeMenu uses the same key to find an existing tab.
     */
    private TimelineMenuItem createChallengeItem(Challenge challenge) {
        return new TimelineMenuItem(
                challenge.getName(),
                challenge.getTemplateId().toString(),
                false,
                ChallengeTimelineFragment.class,
                challenge
        );
    }

    /**
     * LinkedHashMap keeps insertion order, and that order becomes the tab order. For example, a
     * logged-in unverified user gets [DISCOVER, FOLLOWING], and a logged-out verified user gets
     * [FOLLOWING, SHOTMOD]. FOLLOWING is always present, so the map is never empty.
     */
    private Map<String, TimelineMenuItem> buildTabs() {
        Map<String, TimelineMenuItem> tabs = new LinkedHashMap<>();
        if (AppActions.isLoggedIn(getContext())) {
            tabs.put(MenuTab.DISCOVER.name(), createTabItem(MenuTab.DISCOVER));
        }
        tabs.put(MenuTab.FOLLOWING.name(), createTabItem(MenuTab.FOLLOWING));
        if (AppActions.isVerifiedUser()) {
            tabs.put(MenuTab.SHOTMOD.name(), createTabItem(MenuTab.SHOTMOD));
        }
        return tabs;
    }

    /**
     * The cast assumes that a tab is selected and that its fragment is a BaseTimelineFragment.
     */
    private BaseTimelineFragment currentTimeline() {
        return (BaseTimelineFragment) timelineMenuSelector.getSelectedTimelineMenu().getFragment();
    }

    /**
     * Builds a new item for the tab and inserts it at position; the current selection does not
     * change.
     */
    private void selectTab(MenuTab tab, int position) {
        TimelineMenuItem item = createTabItem(tab);
        timelineMenuSelector.addTimelineMenuItem(item, position);
    }

    private void addChallengeTab(Challenge challenge, int position) {
        TimelineMenuItem item = createChallengeItem(challenge);
        timelineMenuSelector.addTimelineMenuItem(item, position);
    }

    /**
     * Does nothing when no tab has the key, so callers can remove a tab without checking first.
     */
    private void removeTab(String key) {
        TimelineMenuItem item = timelineMenuSelector.getTimelineMenuItem(key);
        if (item != null) {
            timelineMenuSelector.removeTimelineMenuItem(item);
        }
    }

    private void scrollTimelineToTop() {
        currentTimeline().loadMoreTimeline();
    }

    // =========================================================================
    // Dragging states
    // =========================================================================

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Any touch on the profile header expands the app bar unless it is already expanded.
            // Returning false leaves the touch unconsumed, so the header still gets it.
            if (expandState != AppBarStateListener.AppBarState.EXPANDED) {
                appBarLayout.setExpanded(true);
            }
            return false;
        }
    };

    // =========================================================================
    // Events
    // =========================================================================

    public static class ReloadTabsEvent {
        public ReloadTabsEvent() {}
    }

    public static class HomeMenuSelectEvent {
        /**
         * Read directly by onSelectHomeMenu as the key of the tab to select.
         */
        MenuTab tab;

        public HomeMenuSelectEvent(MenuTab tab) {
            this.tab = tab;
        }
    }

    public static class ChallengeMenuEvent {
        private Challenge challenge;

        public ChallengeMenuEvent(Challenge challenge) {
            this.challenge = challenge;
        }
    }

    public static class ScrollToTopEvent {
    }

    public static class TimelineExpandEvent {
        private boolean expanded;

        public TimelineExpandEvent(boolean expanded) {
            this.expanded = expanded;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSelectHomeMenu(HomeMenuSelectEvent event) {
        // The sticky event is cleared first, so it is handled once and not delivered again later.
        EventBus.getDefault().removeStickyEvent(HomeMenuSelectEvent.class);
        // A request for a tab that is not shown, such as SHOTMOD for an unverified user, is
        // ignored.
        if (timelineMenuSelector.hasTimelineMenuItem(event.tab.name())) {
            timelineMenuSelector.setSelectedTimelineMenuItem(event.tab.name());
            appBarLayout.setExpanded(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimelineMenuExpand(TimelineExpandEvent event) {
        // Expands or collapses the app bar with animation, following the flag in the event.
        appBarLayout.setExpanded(event.expanded, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollToTop(ScrollToTopEvent event) {
        scrollTimelineToTop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReloadTabs(ReloadTabsEvent event) {
        // Clearing the sticky event means each post reloads the tabs only once.
        EventBus.getDefault().removeStickyEvent(ReloadTabsEvent.class);
        // Update discover tab
        if (AppActions.isLoggedIn(getContext())) {
            // An existing Discover tab is refreshed in place; a missing one is inserted at index 0
            // so it stays first.
            if (timelineMenuSelector.getTimelineMenuItem(MenuTab.DISCOVER.name()) != null) {
                ((BaseTimelineFragment) timelineMenuSelector.getTimelineMenuItem(MenuTab.DISCOVER.name()).getFragment()).refreshTimeline();
            } else {
                selectTab(MenuTab.DISCOVER, 0);
            }
        } else {
            removeTab(MenuTab.DISCOVER.name());
        }
        // Update shotmod tab
        if (AppActions.isVerifiedUser()) {
            if (timelineMenuSelector.getTimelineMenuItem(MenuTab.SHOTMOD.name()) != null) {
                ((BaseTimelineFragment) timelineMenuSelector.getTimelineMenuItem(MenuTab.SHOTMOD.name()).getFragment()).refreshTimeline();
            } else {
                // Index 2 is the slot after DISCOVER and FOLLOWING when both are present, which
                // matches the order from buildTabs.
                selectTab(MenuTab.SHOTMOD, 2);
            }
        } else {
            removeTab(MenuTab.SHOTMOD.name());
        }
        // Default select following tab
        if (!AppActions.isLoggedIn(getContext())) {
            // When logged out, Discover has just been removed, so Following is selected
            // explicitly. After this the Following timeline is always refreshed.
            timelineMenuSelector.setSelectedTimelineMenuItem(MenuTab.FOLLOWING.name());
        }
        ((BaseTimelineFragment) timelineMenuSelector.getTimelineMenuItem(MenuTab.FOLLOWING.name()).getFragment()).refreshTimeline();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenChallengeMenu(HomeFragment.ChallengeMenuEvent event) {
        // Cleared before handling, so one post opens the challenge tab once.
        EventBus.getDefault().removeStickyEvent(HomeFragment.ChallengeMenuEvent.class);
        // Appends a tab at the end only when none exists for this template id, so repeated events
        // reuse the same tab. The tab is then selected, scrolled into view and the app bar
        // expanded.
        if (!timelineMenuSelector.hasTimelineMenuItem(event.challenge.getTemplateId().toString())) {
            addChallengeTab(event.challenge, timelineMenuSelector.getSize());
        }
        timelineMenuSelector.setSelectedTimelineMenuItem(event.challenge.getTemplateId().toString());
        timelineMenuSelector.scrollToSelectedPosition();
        appBarLayout.setExpanded(true, true);
    }

    // =========================================================================
    // Fragment lifecycle
    // =========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_pager, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean hasFocus) {
        // Passes the visibility hint on to every child timeline whose fragment has been created;
        // items with no fragment yet are skipped. This relies on timelineMenuSelector having been
        // assigned in onViewCreated.
        super.setUserVisibleHint(hasFocus);
        for (TimelineMenuItem item : timelineMenuSelector.getTimelineMenuItems()) {
            Fragment fragment = item.getFragment();
            if (fragment != null) {
                fragment.setUserVisibleHint(hasFocus);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timelineMenuSelector = view.findViewById(R.id.timelineMenuSelector);

        profileHeader = view.findViewById(R.id.profileHeader);
        // Lets a touch on the header expand the app bar through touchListener.
        profileHeader.setOnTouchListener(touchListener);

        mapButton = view.findViewById(R.id.iv_map_button);

        appBarLayout = view.findViewById(R.id.appBarLayout);
        // Stores every reported state in expandState, but posts TimelineExpandEvent only for
        // COLLAPSED and EXPANDED; any other state posts nothing.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                expandState = state;
                if (state == AppBarState.COLLAPSED) {
                    EventBus.getDefault().post(new TimelineExpandEvent(false));
                } else if (state == AppBarState.EXPANDED) {
                    EventBus.getDefault().post(new TimelineExpandEvent(true));
                }
            }
        });

        // Keeps the map button hidden until the coachmark preference reports that it has been
        // shown.
        if (AppPrefs.isCoachmarkShowed(WAApplication.getAppContext()) == false) {
            mapButton.setVisibility(View.GONE);
        }
        mapButton.setOnClickListener(this);
    }

    @Override
    public void trackOpened(boolean isFirst) {
        super.trackOpened(isFirst);
        // Starts location updates on every open, but only when location permission is granted and
        // GPS is on.
        if (PermissionUtils.hasLocationPermission() && LocationHelper.isGpsEnabled()) {
            LocationService.startBalancedAccuracy();
        }
        // Tabs are built only on the first open; later opens only refresh location and the header.
        if (isFirst) {
            // Installs the menu listener before setup runs, so selection and fragment-creation
            // callbacks go to TimelineMenuListener.
            timelineMenuSelector.setTimelineMenuLayoutListener(new TimelineMenuListener(this));
            timelineMenuSelector.setup(buildTabs(), getChildFragmentManager());
            // Selecting index 0 is always valid because buildTabs always includes FOLLOWING.
            timelineMenuSelector.setSelectedTimelineMenuItem(timelineMenuSelector.getTimelineMenuItems().get(0));

            ChallengeManager.loadJoinedChallenges(new ChallengeManager.ChallengeItemCallback() {
                @Override
                public void onChallengeFound(Challenge challenge) {
                    // Each joined challenge is appended at the current end of the tabs, after the
                    // fixed tabs, in the order the callback reports them.
                    addChallengeTab(challenge, timelineMenuSelector.getSize());
                }
            });
        }
        // The header is refreshed on every open, not only the first.
        profileHeader.refreshBalanceAndState();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == co.welmevia.app.R.id.iv_map_button){
            // When the visible share has an id, discovery opens on that share; otherwise it opens
            // in search mode.
            Share share = currentTimeline().getVisibleShare();
            if (share != null && share.getShareId() != null) {
                DiscoverActivity.startWithShare(this, false, share);
            } else {
                DiscoverActivity.startWithSearch(this, true);
            }
        }
    }
}
