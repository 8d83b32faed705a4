/*
 * Comment-notification tab of PagedListFragment: it reports NotificationType.COMMENT, and when a
 * CommentNotificationsEvent arrives it reloads, but only for a logged-in user.
 */
package co.welmevia.app;

import android.os.Bundle;

import androidx.annotation.Nullable;

import co.welmevia.analytics.ViewName;

import app.actions.AppActions;
import app.model.NotificationType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentNotificationsFragment extends PagedListFragment {

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.COMMENT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.NotificationComment);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadCommentNotifications(CommentNotificationsEvent e) {
        // The sticky event is removed before the refresh, so each post is handled once and is not
        // delivered again when a subscriber registers later.
        EventBus.getDefault().removeStickyEvent(CommentNotificationsEvent.class);
        if (AppActions.isLoggedIn(getActivity())) {
            onRefresh();
        }
    }

    /**
     * Carries no data; posting it only asks this fragment to refresh.
     */
    public static class CommentNotificationsEvent {
    }
}
