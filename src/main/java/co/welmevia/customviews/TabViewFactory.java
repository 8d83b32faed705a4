/*
 * Inflates custom tab views from layouts and installs them on tabs already in a TabLayout,
 * matching each PagerTab to the tab at the same index. It offers two variants: a plain title with
 * a caps option, or a title plus an optional count whose layout depends on a notifications flag.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.welmevia.app.R;
import co.welmevia.helpers.PagerTab;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class TabViewFactory {

    /**
     * The count text comes from the PagerTab tag. hasNotifs only picks which of the two layouts is
     * inflated.
     */
    private static View createCountTabView(Context context, String tabName, String count, boolean hasNotifs) {
        View tabView;
        if (hasNotifs) {
            tabView = LayoutInflater.from(context).inflate(R.layout.custom_tab_view_with_count_notifications, null);
        } else {
            tabView = LayoutInflater.from(context).inflate(R.layout.custom_tab_view_with_count, null);
        }

        TextView textViewTitle = (TextView) tabView.findViewById(R.id.tv_title_ct);
        textViewTitle.setText(tabName);

        TextView textViewCount = (TextView) tabView.findViewById(R.id.tv_count_ct);
        // A null or empty count hides the count view. Any other string is shown as given.
        if (count == null || count.isEmpty()) {
            textViewCount.setVisibility(View.GONE);
        } else {
            textViewCount.setVisibility(View.VISIBLE);
            textViewCount.setText("" + count);
        }
        return tabView;
    }

    private static View createTabView(Context context, String tabName, Boolean allcaps) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.custom_tab_view, null);
        TextView textViewTitle = (TextView) tabView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(tabName);
        textViewTitle.setAllCaps(allcaps);
        return tabView;
    }

    public static void setTabsWithCount(Context context, TabLayout tabLayout, List<PagerTab> tabs, boolean hasNotifications) {
        // The TabLayout must already hold at least tabs.size() tabs. Past the end, getTabAt
        // returns null and the next call throws.
        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Clears the tab's current custom view before setting the new one.
            tab.setCustomView(null);
            tab.setCustomView(createCountTabView(context, tabs.get(i).getTitle().toString(),
                    tabs.get(i).getTag(), hasNotifications));
        }
    }

    /**
     * Same loop as setTabsWithCount, with the caps setting applied to each title.
     */
    public static void setTabs(Context context, TabLayout tabLayout, List<PagerTab> tabs, Boolean allcaps) {
        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(null);
            tab.setCustomView(createTabView(context, tabs.get(i).getTitle().toString(), allcaps));
        }
    }
}
