/*
 * Hosts the active and completed challenge pages in a pager that cannot be swiped, and builds its
 * tabs only when trackOpened reports the fragment open. Tab entries sit in an insertion-ordered
 * map, so page positions match ChallengeTab ordinals, and the pager's page-selected callback keeps
 * selectedTab in step with the visible page. Search and reset events from the event bus set
 * filterKey on the selected page's fragment and refresh it. Tab-select events move the pager to
 * the requested tab's ordinal.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.ui.base.BaseFragment;

import co.welmevia.customviews.SwipeViewPager;
import co.welmevia.customviews.TabViewFactory;
import co.welmevia.helpers.PagerTab;
import co.welmevia.helpers.TabsPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChallengesPagerFragment extends BaseFragment {
    /**
     * Insertion order is ACTIVE then COMPLETED, so values() yields pages in enum ordinal order and
     * ACTIVE lands at position 0, COMPLETED at 1.
     */
    private Map<ChallengeTab, PagerTab> tabFragments = new LinkedHashMap<>();
    private SwipeViewPager viewPager;
    private TabLayout tabLayout;

    public enum ChallengeTab {
        ACTIVE,
        COMPLETED
    }
    /**
     * Starts as ACTIVE in setupTabs and then follows the pager's selected page; only this page
     * receives search filters.
     */
    private ChallengeTab selectedTab;

    public static class ResetSearchChallengesEvent {}
    public static class SearchChallengesEvent {
        public String query;
    }

    /**
     * Handled as a sticky event, so one posted before this fragment subscribes is still delivered;
     * the handler removes it so it applies once.
     */
    public static class SelectChallengesTabEvent {
        ChallengeTab tab;
        public SelectChallengesTabEvent(ChallengeTab tab){
            this.tab = tab;
        }
    }


    /**
     * Each call puts new page fragments under the same two keys, so the map stays at two entries
     * but earlier fragment instances are replaced.
     */
    private void setupTabs() {
        selectedTab = ChallengeTab.ACTIVE;
        tabFragments.put(ChallengeTab.ACTIVE, new PagerTab(getString(R.string.challenges_tab_active), new ActiveChallengesFragment()));
        tabFragments.put(ChallengeTab.COMPLETED, new PagerTab(getString(R.string.challenges_tab_complete), new CompletedChallengesFragment()));

    }
    private void refreshTabs() {
        // getContext needs the fragment attached, and tabLayout only exists after onViewCreated,
        // so both cases return early.
        if (!isAdded()) return;
        if(tabFragments == null || tabFragments.isEmpty()|| tabLayout == null) return;
        List<PagerTab> list = new ArrayList<>(tabFragments.values());
        TabViewFactory.setTabs(getContext(), tabLayout, list, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_challenges_pager_fragment, container, false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onResetSearchChallengesEvent(ResetSearchChallengesEvent event) {
        EventBus.getDefault().removeStickyEvent(ResetSearchChallengesEvent.class);
        // Only the selected page is filtered or reset; the other page keeps whatever filterKey it
        // had.
        ChallengesBaseFragment fragment = (ChallengesBaseFragment) tabFragments.get(selectedTab).getFragment();
        // A null filterKey means no search, and onRefresh reloads the page without it.
        fragment.filterKey = null;
        fragment.onRefresh();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchChallengesEvent(SearchChallengesEvent event) {
        // Clears any sticky copy of the event so a sticky subscriber elsewhere does not receive a
        // stale query.
        EventBus.getDefault().removeStickyEvent(SearchChallengesEvent.class);
        ChallengesBaseFragment fragment = (ChallengesBaseFragment) tabFragments.get(selectedTab).getFragment();
        fragment.filterKey = event.query;
        fragment.onRefresh();
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSelectChallengesTab(ChallengesPagerFragment.SelectChallengesTabEvent event) {
        EventBus.getDefault().removeStickyEvent(ChallengesPagerFragment.SelectChallengesTabEvent.class);
        // The ordinal is a valid pager position because the adapter pages follow enum order.
        viewPager.setCurrentItem(event.tab.ordinal());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (SwipeViewPager) view.findViewById(R.id.viewpager);
    }


    @Override
    public void trackOpened(boolean isOpen) {
        super.trackOpened(isOpen);
        if (isOpen) {
            setupTabs();
            List<PagerTab> list = new ArrayList<>(tabFragments.values());
            // A limit equal to the tab count (2) keeps both pages alive, so each keeps its own
            // filter while the other is shown.
            viewPager.setOffscreenPageLimit(tabFragments.size());
            viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), list ));
            viewPager.setCurrentItem(0);
            // Swiping is turned off both ways, so pages change only through tab clicks or
            // setCurrentItem.
            viewPager.setAllowedSwipeDirection(SwipeViewPager.SwipeDirection.none);
            viewPager.setPagingEnabled(false);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) { }

                @Override
                public void onPageSelected(int position) {
                    // Maps position back to the enum, e.g. position 1 gives COMPLETED; this relies
                    // on the map order matching the enum.
                    selectedTab = ChallengeTab.values()[position];
                }

                @Override
                public void onPageScrollStateChanged(int i) { }
            });
            // setupWithViewPager rebuilds the tabs from the adapter, so refreshTabs runs after it
            // to apply the custom tab setup to the final tabs.
            tabLayout.setupWithViewPager(viewPager);
            refreshTabs();
        }
    }
}
