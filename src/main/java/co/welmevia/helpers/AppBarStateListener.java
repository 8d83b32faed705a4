/*
 * Turns the vertical offsets an AppBarLayout reports into three states, and calls onStateChanged
 * only when the new state differs from the last one seen. Subclasses implement onStateChanged, and
 * each listener instance keeps its own last state.
 */
package co.welmevia.helpers;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts as IDLE, so a first offset that lands between the two ends raises no callback.
     */
    private AppBarState currentState = AppBarState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        AppBarState newState;
        if (i == 0) {
            newState = AppBarState.EXPANDED;
            if (currentState != newState) {
                onStateChanged(appBarLayout, newState);
            }
            currentState = AppBarState.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            newState = AppBarState.COLLAPSED;
            if (currentState != newState) {
                onStateChanged(appBarLayout, newState);
            }
            currentState = AppBarState.COLLAPSED;
        } else {
            newState = AppBarState.IDLE;
            if (currentState != newState) {
                onStateChanged(appBarLayout, newState);
            }
            currentState = AppBarState.IDLE;
        }
    }

    /**
     * Called when the app bar moves into a different state (expanded, collapsed or in between).
     *
     * @param appBarLayout the app bar layout
     * @param state        the new state
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);

    public enum AppBarState {
        EXPANDED, COLLAPSED, IDLE
    }
}
