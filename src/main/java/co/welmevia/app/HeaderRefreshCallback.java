/*
 * Passes a timeline's refresh request on to the home screen's profile header, so the balance and
 * level reload along with the timeline.
 */
package co.welmevia.app;

import co.welmevia.customviews.timeline.TimelineListener;

class HeaderRefreshCallback implements TimelineListener {

    final TimelineMenuListener menuListener;

    HeaderRefreshCallback(TimelineMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onRefreshRequested() {
        menuListener.home.profileHeader.refreshBalanceAndLevel();
    }
}
