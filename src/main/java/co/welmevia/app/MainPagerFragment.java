/*
 * Hosts the main navigation pages in a pager that the user cannot swipe, so pages change only
 * through selectTab. onCreate fills an insertion-ordered map from each NavTab to its page, and
 * onViewCreated turns the map's values into the adapter's page list. A tab's position in the map
 * is therefore its page index, and selectTab and isTabSelected recover that index from the key
 * order. The starting tab comes from the arguments that newInstance sets.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.base.BaseFragment;

import co.welmevia.customviews.SwipeViewPager;
import co.welmevia.helpers.PagerTab;
import co.welmevia.helpers.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainPagerFragment extends BaseFragment {

	/**
	 * LinkedHashMap keeps keys and values in the same insertion order, so the n-th key always
	 * matches the adapter's n-th page.
	 */
	private Map<WelmeVia.NavTab,PagerTab> tabFragments = new LinkedHashMap<>();

	private SwipeViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.initTabFragments();
	}

	/**
	 * The order of these puts is the page order: HOME is page 0, SEARCH 1, NOTIFICATION 2 and TASK
	 * 3.
	 */
	private void initTabFragments() {

		tabFragments.put(WelmeVia.NavTab.HOME, new PagerTab("", new HomeFragment()));
		tabFragments.put(WelmeVia.NavTab.SEARCH, new PagerTab("", new SearchPagerFragment()));
		tabFragments.put(WelmeVia.NavTab.NOTIFICATION, new PagerTab("", new NotificationPagerFragment()));
		tabFragments.put(WelmeVia.NavTab.TASK, new PagerTab("", new UserTaskFragment()));


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pager, root, false);
	}

	public static MainPagerFragment newInstance(WelmeVia.NavTab tab) {
		MainPagerFragment fragment = new MainPagerFragment();
		Bundle args = new Bundle();
		// onViewCreated finds the page by the tab's place in initTabFragments, not by its ordinal:
		// NavTab also has CAMERA, which has no page.
		args.putSerializable("tab", tab);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		List<PagerTab> tabs = new ArrayList<>(tabFragments.values());

		pager = v.findViewById(R.id.pager);
		// Together with the swipe direction below, this leaves paging to selectTab.
		pager.setEnabled(false);
		// The limit equals the page count (4 here), so all pages stay alive once created instead
		// of being rebuilt on each switch.
		pager.setOffscreenPageLimit(tabs.size());
		pager.setAllowedSwipeDirection(SwipeViewPager.SwipeDirection.none);
		pager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), tabs));

		final Bundle args = getArguments();
		// Falls back to the first page when no tab was stored (index -1 is clamped to 0).
		selectTab((WelmeVia.NavTab) args.getSerializable("tab"));
	}

	public void selectTab(WelmeVia.NavTab nt) {

		// Calls made before onViewCreated are dropped, not queued.
		if (pager == null) return;
		// A tab that is not in the map gives -1.
		int index = new ArrayList<>(tabFragments.keySet()).indexOf(nt);
		pager.setCurrentItem(index, false);
	}

	public boolean isTabSelected(WelmeVia.NavTab nt) {
		int index = new ArrayList<>(tabFragments.keySet()).indexOf(nt);
		// Before the pager exists this is false, and a tab with no page (index -1) never matches,
		// because getCurrentItem is never negative.
		return pager != null && pager.getCurrentItem() == index;
	}
}
