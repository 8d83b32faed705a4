/*
 * A callback that TimelineContainer.reloadShares invokes before it starts a first-page reload.
 */
package co.welmevia.customviews.timeline;

public interface TimelineListener {

    void onRefreshRequested();
}
