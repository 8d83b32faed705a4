package co.welmevia.app;

import android.os.Bundle;

import androidx.annotation.Nullable;

import co.welmevia.analytics.ViewName;

import app.actions.AppActions;
import app.model.NotificationType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * General tab of the notification pager: every notification of type NOTIFICATION.
 */
public class NotificationFragment extends PagedListFragment {

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.NOTIFICATION;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.NotificationGeneral);
    }

    /**
     * Sticky, so a post made while this tab is stopped still refreshes it once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadGeneralNotifications(GeneralNotificationsEvent e) {
        EventBus.getDefault().removeStickyEvent(GeneralNotificationsEvent.class);
        if (AppActions.isLoggedIn(getActivity())) {
            onRefresh();
        }
    }

    public static class GeneralNotificationsEvent {
    }
}
