/*
 * Fades the home map button in when a timeline stops scrolling and out when it starts, over 500
 * ms. The fade runs only once the coachmark has been shown or the user is logged in, and the end
 * listener then sets the final visibility.
 */
package co.welmevia.app;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.AppActions;
import app.util.prefs.AppPrefs;

import co.welmevia.application.WAApplication;

class ScrollStateListener extends RecyclerView.OnScrollListener {

    final TimelineMenuListener menuListener;
    final Fragment fragment;

    ScrollStateListener(TimelineMenuListener menuListener, Fragment fragment) {
        super();
        this.menuListener = menuListener;
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // newState 0 is RecyclerView's idle state, which targets alpha 1; any other state targets
        // alpha 0.
        if((AppPrefs.isCoachmarkShowed(WAApplication.getAppContext()) == true) || (AppActions.isLoggedIn(WAApplication.getAppContext()))){
            menuListener.home.mapButton.animate()
                    .alpha(newState == 0 ? 1.0f : 0.0f)
                    .setDuration(500)
                    .setListener(new AlphaAnimationEndListener(this, newState));
        }
    }
}
