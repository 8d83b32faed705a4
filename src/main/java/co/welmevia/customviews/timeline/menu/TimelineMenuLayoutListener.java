/*
 * Callbacks from TimelineSelectorMenuLayout when an item is selected and when a newly built
 * fragment is added.
 */
package co.welmevia.customviews.timeline.menu;

import androidx.fragment.app.Fragment;

public interface TimelineMenuLayoutListener {
	void onMenuItemSelected(TimelineMenuItem timelineMenuItem, int position);
	void onFragmentCreated(Fragment fragment);
}
