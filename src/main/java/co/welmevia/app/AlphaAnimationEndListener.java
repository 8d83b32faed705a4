/*
 * Once the map button's fade ends, shows the button only when the scroll state is 0 (idle) and the
 * scrolled fragment is not a challenge timeline; otherwise it is removed from layout.
 */
package co.welmevia.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class AlphaAnimationEndListener extends AnimatorListenerAdapter {

    final ScrollStateListener scrollListener;
    final int newState;

    AlphaAnimationEndListener(ScrollStateListener scrollStateListener, int newState) {
        super();
        this.scrollListener = scrollStateListener;
        this.newState = newState;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The button is hidden on challenge timelines even when scrolling has stopped.
        boolean isChallenge = scrollListener.fragment instanceof ChallengeTimelineFragment;
        scrollListener.menuListener.home.mapButton.setVisibility(newState == 0 && !isChallenge ? View.VISIBLE : View.GONE);
    }
}
