/*
 * Shows menu items in a horizontal RecyclerView through ShotCodesAdapter2 and swaps fragments in
 * the timelineLayout container, one fragment per item, tagged with the item's key. setup must run
 * before the other public methods, since it stores the FragmentManager and creates the adapter and
 * layout manager; the constructor only inflates the view and finds the RecyclerView. A click from
 * the adapter records the selection and notifies the listener, then shows that item's fragment,
 * creating and adding it on first use, and hides every other item's fragment. Fragments are
 * therefore kept and toggled instead of rebuilt, until removeTimelineMenuItem removes one.
 */
package co.welmevia.customviews.timeline.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseActivity;

import co.welmevia.adapter.ShotCodesAdapter2;
import co.welmevia.app.R;

import java.util.List;
import java.util.Map;

public class TimelineSelectorMenuLayout extends LinearLayout  {
    private BaseActivity host;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ShotCodesAdapter2 adapter;

    private FragmentManager fragmentManager;
    private TimelineMenuItem selectedMenuItem;
    private TimelineMenuLayoutListener menuLayoutListener;

    /**
     * Selection runs before the fragment swap, so for an item without a fragment the listener gets
     * onMenuItemSelected before onFragmentCreated.
     */
    private ShotCodesAdapter2.OnShotCodeSelectedListener itemClickListener = new ShotCodesAdapter2.OnShotCodeSelectedListener() {
        @Override
        public void onShotCodeSelected(TimelineMenuItem menuItem, int position) {
            onItemSelected(menuItem, position);
            showOnlyFragment(menuItem);
        }
    };

    public TimelineSelectorMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Does nothing when no fragment was ever added under this key; otherwise hides it and clears
     * its user-visible hint.
     */
    private void hideFragment(FragmentManager fragmentManager, TimelineMenuItem menuItem) {
        Fragment fragment = fragmentManager.findFragmentByTag(menuItem.getKey());
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
            fragment.setUserVisibleHint(false);
        }
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_timeline_menu, this);
        // In the layout editor preview the method stops after inflating, leaving host and
        // recyclerView null.
        if (isInEditMode()) {
            return;
        }
        // The context must be a BaseActivity; setup later uses host as the context for the adapter
        // and layout manager.
        this.host = (BaseActivity) context;
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rvTimelineMenu);
    }

    /**
     * Looks the fragment up by the item's key: an existing one is shown again with its visible
     * hint set, otherwise the item builds a new one, which is added under that key so later
     * lookups find it.
     */
    private void showFragment(FragmentManager fragmentManager, TimelineMenuItem menuItem) {
        Fragment fragment = fragmentManager.findFragmentByTag(menuItem.getKey());
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(fragment);
            transaction.commit();
            fragment.setUserVisibleHint(true);
        } else {
            Fragment newFragment = menuItem.createFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.timelineLayout, newFragment, menuItem.getKey());
            transaction.commit();
            if (menuLayoutListener != null) {
                menuLayoutListener.onFragmentCreated(newFragment);
            }
        }
    }

    private void removeFragment(FragmentManager fragmentManager, TimelineMenuItem menuItem) {
        Fragment fragment = fragmentManager.findFragmentByTag(menuItem.getKey());
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Shows first, then hides the rest; since equals compares keys, the selected item is skipped.
     * Example: with items A, B, C, selecting B shows B and hides A and C.
     */
    private void showOnlyFragment(TimelineMenuItem menuItem) {
        FragmentManager fragmentManager = this.fragmentManager;
        showFragment(fragmentManager, menuItem);
        for(TimelineMenuItem otherMenuItem : getTimelineMenuItems()) {
            if (!menuItem.equals(otherMenuItem)) {
                hideFragment(fragmentManager, otherMenuItem);
            }
        }
    }

    /**
     * Scrolls to the adapter's selected position, stores the item for getSelectedTimelineMenu,
     * then notifies the listener.
     */
    private void onItemSelected(TimelineMenuItem shotCode, int position) {
        scrollToSelectedPosition();
        this.selectedMenuItem = shotCode;
        if (menuLayoutListener != null) {
            menuLayoutListener.onMenuItemSelected(shotCode, position);
        }
    }

    public boolean hasTimelineMenuItem(String menuItemKey) {
        return adapter.containsShotCode(menuItemKey);
    }

    public TimelineMenuItem getTimelineMenuItem(String menuItemKey) {
        return adapter.getShotCode(menuItemKey);
    }

    public void addTimelineMenuItem(TimelineMenuItem menuItem, int position) {
        adapter.addShotCode(menuItem, position);
    }

    public int getSelectedPosition() {
        return adapter.getSelectedPosition();
    }

    /**
     * Set only through the click path in onItemSelected; null until the first click.
     */
    public TimelineMenuItem getSelectedTimelineMenu() {
        return selectedMenuItem;
    }

    public int getSize() {
        return  adapter.getItemCount();
    }

    public List<TimelineMenuItem> getTimelineMenuItems() {
        return adapter.getShotCodes();
    }

    /**
     * Each call builds a new adapter and layout manager and replaces the items with the map's
     * entries.
     */
    public void setup(Map<String, TimelineMenuItem> timelineMenuItems, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;

        adapter = new ShotCodesAdapter2(host, itemClickListener);
        recyclerView.setAdapter(adapter);
        // Horizontal and not reversed, so position 0 is at the left.
        layoutManager = new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setShotCodes(timelineMenuItems);
    }

    /**
     * Removes the item's fragment from the FragmentManager by key before dropping the item from
     * the adapter.
     */
    public void removeTimelineMenuItem(TimelineMenuItem menuItem) {
        removeFragment(fragmentManager, menuItem);
        adapter.removeShotCode(menuItem);
    }

    public void scrollToSelectedPosition() {
        // Needs setup to have run, since layoutManager and adapter are created there.
        layoutManager.smoothScrollToPosition(recyclerView, null, adapter.getSelectedPosition());
    }

    /**
     * Selects by item object; the overload below selects by key; both only change the adapter's
     * selection.
     */
    public void setSelectedTimelineMenuItem(TimelineMenuItem menuItem) {
        adapter.selectShotCode(menuItem);
    }

    public void setTimelineMenuLayoutListener(TimelineMenuLayoutListener menuLayoutListener) {
        this.menuLayoutListener = menuLayoutListener;
    }

    public void setSelectedTimelineMenuItem(String menuItemKey) {
        adapter.selectShotCodeByKey(menuItemKey);
    }
}
