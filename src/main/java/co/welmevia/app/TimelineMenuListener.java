/*
 * Connects the home tab selector to HomeFragment. Selecting a challenge tab hides the map button,
 * and each created timeline fragment gets a scroll listener for the map-button fade and a callback
 * that refreshes the profile header.
 */
package co.welmevia.app;

import android.view.View;

import androidx.fragment.app.Fragment;

import co.welmevia.customviews.timeline.menu.TimelineMenuItem;
import co.welmevia.customviews.timeline.menu.TimelineMenuLayoutListener;

class TimelineMenuListener implements TimelineMenuLayoutListener {

    final HomeFragment home;

    TimelineMenuListener(HomeFragment home) {
        this.home = home;
    }

    @Override
    public void onMenuItemSelected(TimelineMenuItem tab, int position) {
        if (tab.getFragmentClass().equals(ChallengeTimelineFragment.class)) {
            home.mapButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // The cast is unconditional, so every tab fragment must extend BaseTimelineFragment.
        BaseTimelineFragment timeline = (BaseTimelineFragment) fragment;
        timeline.setScrollListener(new ScrollStateListener(this, fragment));
        timeline.setContainerListener(new HeaderRefreshCallback(this));
    }
}
