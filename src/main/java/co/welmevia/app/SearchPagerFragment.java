/*
 * Hosts a tabbed search screen with one page per SearchType and one shared search field whose text
 * is sent to the current tab. Tabs are built only when trackOpened(true) runs, in the same order
 * as SearchType's constants, so each type's ordinal is also its page index. Typing is debounced
 * and turned into an EventBus event for the current tab. queryByType remembers each tab's last
 * query, so switching pages restores it. Other screens steer the pager through sticky events,
 * which the handlers remove once consumed, and the view-type buttons post sticky events for the
 * shots tab.
 */
package co.welmevia.app;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import co.welmevia.analytics.Analytics;
import co.welmevia.customviews.SwipeViewPager;
import co.welmevia.customviews.TabViewFactory;
import co.welmevia.helpers.PagerTab;
import co.welmevia.helpers.TabsPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.actions.AppActions;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

public class SearchPagerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Hint string for each tab's search field; clearSearch and page changes look it up by the
     * current type, so every SearchType needs an entry.
     */
    private static Map<SearchType, Integer> searchHintByType = new HashMap<SearchType, Integer>() {{
       put(SearchType.CHALLENGES, R.string.search_challenges);
       put(SearchType.USERS, R.string.search_user);
       put(SearchType.PLACES, R.string.search_location);
       put(SearchType.SHOT_TAGS, R.string.search_shots);
    }};

    /**
     * One reset event instance per tab, reused on every clear and posted as sticky so the tab's
     * fragment receives it even if it registers later.
     */
    private static Map<SearchType, Object> searchFragmentByType = new HashMap<SearchType, Object>() {{
        put(SearchType.CHALLENGES, new ChallengesPagerFragment.ResetSearchChallengesEvent());
        put(SearchType.USERS, new SearchUserFragment.ResetSearchUserEvent());
        put(SearchType.PLACES, new DiscoverFragment.ResetSearchPlacesEvent());
        put(SearchType.SHOT_TAGS, new SearchShotFragment.ResetSearchShotEvent());
    }};


    /**
     * View-type codes carried by SetShowViewTypeEvent and used by updateTabIcons to choose the
     * icon set.
     */
    public static int MAP_VIEW = 1;
    public static int TIMELINE_VIEW = 2;
    public static int GRID_VIEW = 3;

    private TabLayout tabs;
    private SwipeViewPager pager;
    /**
     * The tab whose events the search field produces; changed by page selection and by
     * OpenMenuEvent.
     */
    private SearchType searchType = SearchType.CHALLENGES;

    /**
     * LinkedHashMap keeps insertion order, and initTabs inserts in SearchType order, so values()
     * lists each page at the index of its type's ordinal.
     */
    private Map<SearchType, PagerTab> fragmentsByType = new LinkedHashMap();

    /**
     * Last trimmed query per tab. It is written when a debounced search fires and reset to an
     * empty string by clearSearch; a tab that was never searched has no entry.
     */
    private Map<SearchType, String> queryByType = new HashMap();
    private Timer searchTimer;
    private ImageView clearButton;
    private EditText searchEditText;

    private LinearLayout shotCoinLayout;

    TextView titleView;
    TextView shotCoinCountView;
    ImageView walletIcon;
    ImageView settingsIcon;

    private LinearLayout imageTabsLayout;
    private LinearLayout mapButton;
    private LinearLayout timelineButton;
    private LinearLayout gridButton;
    private ImageView mapIcon;
    private ImageView timelineIcon;
    private ImageView gridIcon;

    /**
     * Set when a PLACES OpenMenuEvent arrives and consumed by the next trackOpened call, which
     * then forces the soft keyboard open.
     */
    private boolean pendingFocusPlaces = false;

    /**
     * Insertion order here is the page order. It must stay CHALLENGES, USERS, PLACES, SHOT_TAGS to
     * match the enum, or setCurrentItem(ordinal) opens the wrong tab.
     */
    private void initTabs() {
        fragmentsByType.put(SearchType.CHALLENGES, new PagerTab(AppUtils.capitalize(getString(R.string.challenges)), new ChallengesPagerFragment()));
        fragmentsByType.put(SearchType.USERS, new PagerTab(AppUtils.capitalize(getString(R.string.users)), new SearchUserFragment()));
        fragmentsByType.put(SearchType.PLACES, new PagerTab(AppUtils.capitalize(getString(R.string.places)), DiscoverFragment.newInstance(false)));
        fragmentsByType.put(SearchType.SHOT_TAGS, new PagerTab(AppUtils.capitalize(getString(R.string.shots)), new SearchShotFragment()));
    }

    /**
     * Does nothing before the fragment is attached, or before initTabs and onViewCreated have
     * filled the map and the tab layout.
     */
    private void updateTabs() {
        if (isAdded()) {
            if (fragmentsByType == null || fragmentsByType.isEmpty() || tabs == null) {
                return;
            }
            List<PagerTab> tabsArr = new ArrayList<>(fragmentsByType.values());
            TabViewFactory.setTabs(getContext(), tabs, tabsArr, false);

        }
    }

    /**
     * Each branch sets all three icons from fixed drawable ids; a code other than the three
     * constants leaves the icons unchanged.
     */
    private void updateTabIcons(int viewID){
        if (viewID == MAP_VIEW){
            mapIcon.setImageDrawable(getResources().getDrawable(2131231474));
            timelineIcon.setImageDrawable(getResources().getDrawable(2131231471));
            gridIcon.setImageDrawable(getResources().getDrawable(2131231475));

        }else if(viewID==TIMELINE_VIEW){
            mapIcon.setImageDrawable(getResources().getDrawable(2131231473));
            timelineIcon.setImageDrawable(getResources().getDrawable(2131231472));
            gridIcon.setImageDrawable(getResources().getDrawable(2131231475));


        }else if (viewID == GRID_VIEW){
            mapIcon.setImageDrawable(getResources().getDrawable(2131231473));
            timelineIcon.setImageDrawable(getResources().getDrawable(2131231471));
            gridIcon.setImageDrawable(getResources().getDrawable(2131231476));

        }
    }

    private void updateCoinCount() {
        AppActions.bindBalanceView((BaseActivity) getActivity(), shotCoinCountView);

    }

    /**
     * Setting empty text schedules no search, because the watcher only acts on non-empty text. The
     * tab learns of the clear through the sticky reset event instead, and its stored query is
     * emptied so that returning to the tab shows a blank field.
     */
    public void clearSearch(){
        searchEditText.setText("");
        searchEditText.setHint(getString(searchHintByType.get(this.searchType)));

        // Global Clear
        EventBus.getDefault().postSticky(searchFragmentByType.get(searchType));

        queryByType.put(this.searchType, "");

    }

    @Override
    public void onClick(View v) {
        // Built on every click but posted only by the three view-type cases.
        SearchShotFragment.SetShowViewTypeEvent event = new SearchShotFragment.SetShowViewTypeEvent();

        switch (v.getId()){
            case R.id.iv_clear: {
                clearSearch();
                break;
            }
            case R.id.linearLayoutMap:{
                event.viewType = MAP_VIEW;
                updateTabIcons(event.viewType);
                // Sticky, so the shots tab gets the latest view type even if it subscribes after
                // the click.
                EventBus.getDefault().postSticky(event);
                break;
            }
            case R.id.linearLayoutTimeline:{
                event.viewType = TIMELINE_VIEW;
                updateTabIcons(event.viewType);
                EventBus.getDefault().postSticky(event);
                break;
            }
            case R.id.linearLayoutGrid:{
                event.viewType = GRID_VIEW;
                updateTabIcons(event.viewType);
                EventBus.getDefault().postSticky(event);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_pager, container, false);

        return view;
    }

    /**
     * Removing the sticky event first means each OpenMenuEvent is handled once, not again on the
     * next registration. The page is chosen by ordinal, then a non-empty query is put in the field
     * with the cursor at its end, which schedules a search through the watcher.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOpenMenuSearchPager(OpenMenuEvent openMenuEvent) {
        EventBus.getDefault().removeStickyEvent(OpenMenuEvent.class);
        this.searchType = openMenuEvent.type;
        pager.setCurrentItem(searchType.ordinal());
        if (openMenuEvent.query != null && !openMenuEvent.query.isEmpty()){
            searchEditText.setText(openMenuEvent.query);
            searchEditText.setSelection(openMenuEvent.query.length());
        }

        // PLACES leaves the keyboard to trackOpened through pendingFocusPlaces. USERS focuses the
        // field and then clears it, which also empties any query set just above and posts the
        // users reset event.
        if (openMenuEvent.type == SearchPagerFragment.SearchType.PLACES){
            searchEditText.requestFocus();
            pendingFocusPlaces = true;
        } else if (openMenuEvent.type == SearchPagerFragment.SearchType.USERS) {
            searchEditText.requestFocus();
            clearSearch();
        }
    }

    /**
     * Moves to the next page, wrapping back to the first by taking the index modulo the pager's
     * child view count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectNextTab(NextTabEvent event) {
        pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getChildCount());
    }

    /**
     * Consumed once, then the pager jumps to the page at the type's ordinal, which fires
     * onPageSelected when the page changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSelectSearchMenu(SearchMenuEvent event) {
        EventBus.getDefault().removeStickyEvent(SearchMenuEvent.class);
        pager.setCurrentItem(event.type.ordinal());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUpdateTotalCoinWow(TotalCoinWowEvent event) {
        EventBus.getDefault().removeStickyEvent(TotalCoinWowEvent.class);
        updateCoinCount();
    }

    /**
     * Binds the views and wires the search watcher but leaves the pager without an adapter; pages
     * only appear once trackOpened(true) runs. The view-type icons start in the timeline state.
     */
    @Override
    public void onViewCreated(View view, Bundle arg1) {
        super.onViewCreated(view, arg1);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        pager = (SwipeViewPager) view.findViewById(R.id.vp_fnm);

        shotCoinLayout = (LinearLayout) view.findViewById(R.id.linearlayoutShotCoin);
        titleView = (TextView) view.findViewById(R.id.textViewTitle);
        shotCoinCountView = (TextView) view.findViewById(R.id.tvShotcoinCount);
        walletIcon = (ImageView) view.findViewById(R.id.ivWallet);
        settingsIcon = (ImageView) view.findViewById(R.id.ivSettings);
        clearButton = (ImageView) view.findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setOnClickListener(this);
        searchEditText = (EditText) view.findViewById(R.id.et_search2);
        searchEditText.setHint(getResources().getString(R.string.search_challenges));
        searchEditText.addTextChangedListener(searchWatcher);

        imageTabsLayout = (LinearLayout)view.findViewById(R.id.linearLayoutImageTabs);
        mapButton = (LinearLayout)view.findViewById(R.id.linearLayoutMap);
        mapButton.setOnClickListener(this);
        timelineButton = (LinearLayout)view.findViewById(R.id.linearLayoutTimeline);
        timelineButton.setOnClickListener(this);
        gridButton = (LinearLayout)view.findViewById(R.id.linearLayoutGrid);
        gridButton.setOnClickListener(this);
        mapIcon = (ImageView) view.findViewById(R.id.imageviewMap);
        timelineIcon = (ImageView)view.findViewById(R.id.imageviewTimeline);
        gridIcon = (ImageView)view.findViewById(R.id.imageviewTile);
        updateTabIcons(TIMELINE_VIEW);
    }

    /**
     * Passes visibility down to every tab fragment; before initTabs has run, the map is empty and
     * only this fragment is updated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        for (PagerTab tab : fragmentsByType.values()) {
            tab.getFragment().setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void trackOpened(boolean isOpened) {
        super.trackOpened(isOpened);
        if (isOpened){

            // Opening builds the tabs and the pager, and the offscreen limit equal to the tab
            // count keeps every tab's fragment alive while another tab is shown.
            initTabs();
            List<PagerTab> tabsArr = new ArrayList<>(fragmentsByType.values());
            pager.setOffscreenPageLimit(fragmentsByType.size());

            pager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), tabsArr));
            pager.setCurrentItem(searchType.ordinal());
            // Swiping and paging are disabled, so pages change only through setCurrentItem, called
            // from tab taps and events.
            pager.setAllowedSwipeDirection(SwipeViewPager.SwipeDirection.none);
            pager.setPagingEnabled(false);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                public void onPageScrollStateChanged(int arg0) {
                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                // Switches the field to the new tab: the view-type buttons show only for
                // SHOT_TAGS, and the tab's stored query is restored. Restoring a non-empty query
                // goes through the watcher, so it also schedules a fresh search for that tab 500
                // ms later.
                public void onPageSelected(int arg0) {
                    if (arg0>=0 && arg0<=SearchType.values().length) {
                        searchType = SearchType.values()[arg0];
                        imageTabsLayout.setVisibility(searchType == SearchType.SHOT_TAGS?View.VISIBLE:View.GONE);
                        searchEditText.setHint(getString(searchHintByType.get(searchType)));
                        if (queryByType.get(searchType) != null) {
                            searchEditText.setText(queryByType.get(searchType));
                        } else {
                            searchEditText.setText("");
                        }
                        if (searchEditText.getText() != null && !searchEditText.getText().toString().isEmpty()){
                            searchEditText.setSelection(searchEditText.getText().toString().length());
                        }
                    }
                }
            });
            // Links tab taps to the pager; reselecting the current tab clears its search.
            tabs.setupWithViewPager(pager);
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    clearSearch();
                }
            });

            updateTabs();
        }

        // Runs on every trackOpened call, whether opening or closing, to refresh the header
        // balance and title.
        AppActions.bindBalanceViews(getBaseActivity(), shotCoinLayout, titleView, shotCoinCountView, walletIcon, settingsIcon, getResources().getString(R.string.search));

        // Only the first trackOpened after a PLACES OpenMenuEvent forces the keyboard open, since
        // the flag is reset before use.
        if (pendingFocusPlaces) {
            pendingFocusPlaces = false;
            InputMethodManager manager = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    /**
     * Constant order matters: each ordinal is used as the page index of its tab.
     */
    public enum SearchType {
        CHALLENGES, USERS, PLACES, SHOT_TAGS
    }

    /**
     * Only non-empty text schedules a search, and emptying the field leaves any pending search in
     * place. The task reads searchType and the field on the main thread when it runs, not when it
     * was scheduled, posts that tab's event with the trimmed text, and records it in queryByType.
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Each keystroke cancels the previous Timer and starts a new one, so only the last
            // change within 500 ms posts a search. A cancelled Timer cannot be reused, hence the
            // new instance.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                if (searchTimer != null) {
                    searchTimer.cancel();
                    searchTimer = null;
                }
                searchTimer = new Timer();

                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The search runs on the main thread, which also switches tabs and keeps
                        // queryByType.
                        searchEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                timber.log.Timber.d("Google Query Place " + s.toString());
                                if (searchType == SearchType.CHALLENGES) {
                                    ChallengesPagerFragment.SearchChallengesEvent event = new ChallengesPagerFragment.SearchChallengesEvent();
                                    event.query = searchEditText.getText().toString().trim();
                                    queryByType.put(searchType, event.query);
                                    EventBus.getDefault().post(event);
                                } else if (searchType == SearchType.USERS) {
                                    SearchUserFragment.SearchUserEvent event = new SearchUserFragment.SearchUserEvent();
                                    event.query = searchEditText.getText().toString().trim();
                                    queryByType.put(searchType, event.query);
                                    EventBus.getDefault().post(event);
                                } else if (searchType == SearchType.PLACES) {
                                    DiscoverFragment.SearchPlacesEvent event = new DiscoverFragment.SearchPlacesEvent();
                                    event.query = searchEditText.getText().toString().trim();
                                    queryByType.put(searchType, event.query);
                                    EventBus.getDefault().post(event);
                                } else if (searchType == SearchType.SHOT_TAGS) {
                                    SearchShotFragment.SearchShotEvent event = new SearchShotFragment.SearchShotEvent();
                                    event.query = searchEditText.getText().toString().trim();
                                    queryByType.put(searchType, event.query);
                                    EventBus.getDefault().post(event);
                                }
                            }
                        });
                    }
                }, 500);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Called for every change, including clears and restored queries, so analytics sees
            // each intermediate text, not only the debounced searches.
            Analytics.mapSearchSearch(s.toString());
        }
    };

    /**
     * query may be null or empty; the handler then leaves the field's text alone.
     */
    public static class OpenMenuEvent {
        SearchPagerFragment.SearchType type;
        String query = "";

        public OpenMenuEvent(SearchPagerFragment.SearchType type, String query) {
            this.type = type;
            this.query = query;
        }
    }

    public static class NextTabEvent {

    }

    /**
     * type must be set before posting, since the handler reads its ordinal.
     */
    public static class SearchMenuEvent {
        SearchPagerFragment.SearchType type;
    }

    public static class TotalCoinWowEvent {

    }

}
