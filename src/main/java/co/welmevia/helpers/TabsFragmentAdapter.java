package co.welmevia.helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Feeds a ViewPager from a list of PagerTab objects, using each tab's stored fragment and title.
 * The list is held by reference, so the count is read from it on every call. The single-argument
 * FragmentPagerAdapter constructor gives it the default lifecycle behavior.
 */
public class TabsFragmentAdapter extends FragmentPagerAdapter {

    private List<PagerTab> tabs;

    public TabsFragmentAdapter(FragmentManager fm, List<PagerTab> tabs) {
        super(fm);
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
        return tabs.get(position).getFragment();
    }
}
