package co.welmevia.helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter that shows the fragments of a list of tabs, resuming only the current fragment.
 * */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private List<PagerTab> tabs;

    public TabsPagerAdapter(FragmentManager fm, List<PagerTab> tabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Keeps the caller's list rather than a copy, so the page count and items follow that
        // list.
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }


    @Override
    public Fragment getItem(int position) {
        // Returns the fragment instance stored in the tab; no new instance is created here.
        return tabs.get(position).getFragment();
    }
}
