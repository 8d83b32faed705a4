/*
 * Hosts four notification tabs (tasks, wows, comments, messages) in a pager that cannot be swiped,
 * with a TabLayout above it and a header showing the coin balance. The tabs are built once, on the
 * first trackOpened call. Later calls fetch counts from the API again when the user is logged in.
 * Counts flow from fetchCounts through updateCounts into PagerTab tags, which TabViewFactory draws
 * as tab labels. EventBus events trigger a count refresh, a rebind of the coin balance, or a move
 * to the next tab.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.welmevia.application.WAApplication;
import co.welmevia.customviews.SwipeViewPager;
import co.welmevia.customviews.TabViewFactory;
import co.welmevia.helpers.PagerTab;
import co.welmevia.helpers.TabsPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import app.api.RetrofitClient;
import app.api.ResponseCallback;
import app.api.ShotApiService;
import app.actions.AppActions;
import app.model.notification.NotificationCounts;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

public class NotificationPagerFragment extends BaseFragment {

    public static class GetCountsEvent {
    }

    public static class UpdateTotalCoinWowEvent {
    }

    /**
     * Declaration order must match the insertion order in buildTabs, because currentTab maps the
     * pager index to a constant through values()[index].
     */
    public enum TabType {
        GENERAL, WOW, COMMENT, MESSAGE
    }

    public static class SelectNextTabEvent {
    }

    private SwipeViewPager vpFnm;
    private TabLayout tabs;
    private LinearLayout linearlayoutShotCoin;
    private TextView textViewTitle;
    private TextView tvShotcoinCount;

    private ImageView ivWallet;
    private ImageView ivSettings;

    /**
     * LinkedHashMap keeps insertion order, so pager pages, tab labels and TabType ordinals line
     * up; the map stays empty until the first trackOpened call.
     */
    private Map<TabType, PagerTab> pagerTabs = new LinkedHashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_pager, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectNextTab(SelectNextTabEvent event) {
        // Moves one page forward and wraps to 0 when the next index equals the ViewPager's child
        // view count; e.g. with 4 children, from index 3 it goes to 0.
        vpFnm.setCurrentItem((vpFnm.getCurrentItem() + 1) % vpFnm.getChildCount());
    }

    private void buildTabs() {
        pagerTabs.put(TabType.GENERAL, new PagerTab(getString(R.string.tasks), new NotificationFragment()));
        pagerTabs.put(TabType.WOW, new PagerTab(getString(R.string.wows), new WowNotificationFragment()));
        pagerTabs.put(TabType.COMMENT, new PagerTab(getString(R.string.string_comments), new CommentNotificationsFragment()));
        pagerTabs.put(TabType.MESSAGE, new PagerTab(getString(R.string.messages), new ConversationListFragment()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs = view.findViewById(R.id.tabs);
        vpFnm = view.findViewById(R.id.vp_fnm);
        linearlayoutShotCoin = view.findViewById(R.id.linearlayoutShotCoin);
        textViewTitle = view.findViewById(R.id.textViewTitle);
        tvShotcoinCount = view.findViewById(R.id.tvShotcoinCount);
        ivWallet = view.findViewById(R.id.ivWallet);
        ivSettings = view.findViewById(R.id.ivSettings);


    }

    @Override
    public void trackOpened(boolean firstTime) {
        super.trackOpened(firstTime);
        if (firstTime) {
            buildTabs();
            ArrayList<PagerTab> tabList = new ArrayList<>(pagerTabs.values());
            // Keeps the page of every tab alive, so switching tabs does not recreate their
            // fragments.
            vpFnm.setOffscreenPageLimit(pagerTabs.size());
            vpFnm.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), tabList));
            vpFnm.setCurrentItem(0);
            // Swiping is turned off in both directions, so pages change only through tab taps,
            // setCurrentItem or SelectNextTabEvent.
            vpFnm.setAllowedSwipeDirection(SwipeViewPager.SwipeDirection.none);
            vpFnm.setPagingEnabled(false);
            tabs.setupWithViewPager(vpFnm);
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Tapping the tab that is already selected scrolls its list back to the top.
                    currentTab().scrollToTop();
                }
            });

            // Shows zero counts at once, so every tab has a label before the network reply
            // arrives.
            updateCounts("0", "0", "0", "0");
        }
        // Runs on every open, not only the first, so counts and balance are refreshed each time
        // the screen is shown.
        if (AppActions.isLoggedIn(WAApplication.getAppContext())) {
            fetchCounts();
            AppActions.bindBalanceViews(getBaseActivity(), linearlayoutShotCoin, textViewTitle, tvShotcoinCount, ivWallet, ivSettings,
                    getResources().getString(R.string.notifications));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCountsEvent(GetCountsEvent event) {
        fetchCounts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUpdateTotalCoinWow(UpdateTotalCoinWowEvent event) {
        // The sticky event is removed before handling, so one post is consumed once and is not
        // delivered again when a subscriber registers later.
        EventBus.getDefault().removeStickyEvent(UpdateTotalCoinWowEvent.class);
        updateCoinCount();
    }

    private void fetchCounts() {
        ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        api.getNotificationCount().enqueue(new ResponseCallback<NotificationCounts>(null) {
            @Override
            public void onSuccess(Response<NotificationCounts> response) {
                NotificationCounts counts = response.body();
                // Each count becomes text through toString, in the same order as the parameters of
                // updateCounts.
                updateCounts(counts.getNotificationCount().toString(),
                        counts.getWowNotificationCount().toString(),
                        counts.getCommentNotificationCount().toString(),
                        counts.getMsgNotificationCount().toString()
                );
            }
        });
    }

    private void updateCounts(String general, String wows, String comments, String messages) {
        // Skips the update when the fragment is detached or buildTabs has not run yet, e.g. a
        // GetCountsEvent that arrives before the first open.
        if (!isAdded() || pagerTabs == null || pagerTabs.isEmpty() || tabs == null) {
            return;
        }
        pagerTabs.get(TabType.GENERAL).setTag(general);
        pagerTabs.get(TabType.WOW).setTag(wows);
        pagerTabs.get(TabType.COMMENT).setTag(comments);
        pagerTabs.get(TabType.MESSAGE).setTag(messages);
        ArrayList<PagerTab> tabList = new ArrayList<>(pagerTabs.values());
        // Passes all four tabs in map order, so the factory can redraw every label with its tag as
        // the count.
        TabViewFactory.setTabsWithCount(getContext(), tabs, tabList, true);
    }

    private void updateCoinCount() {
        AppActions.bindBalanceView((BaseActivity) getActivity(), tvShotcoinCount);
    }

    private BaseRecyclerViewFragment currentTab() {
        int currentIdx = vpFnm.getCurrentItem();
        // Relies on the pager index equaling the TabType ordinal; the cast requires the fragment
        // of each tab to be a BaseRecyclerViewFragment.
        TabType type = TabType.values()[currentIdx];
        BaseRecyclerViewFragment fragment = (BaseRecyclerViewFragment) pagerTabs.get(type).getFragment();
        return fragment;
    }
}
