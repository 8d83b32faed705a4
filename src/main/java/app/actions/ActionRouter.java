/*
 * Routes server-defined actions to screens, dialogs, sticky event-bus events and API calls. Tasks
 * fetched from the API (the current chain task or the first shot task) and notification buttons
 * all lead into the single handleAction switch, which picks a behaviour by the action's type. The
 * public handleAction* entry points differ only in which context (task, view, user, share,
 * notification) they pass along. A WINDOW action shows a dialog whose button action re-enters the
 * router, so one action can lead to another. Network calls are asynchronous Retrofit requests
 * acted on in their callbacks, and device location falls back to an empty GeoPoint when none is
 * stored.
 */
package app.actions;

import android.os.Handler;
import android.view.View;

import app.action.Action;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.dialog.ActionDialog;
import app.model.notification.Notification2;
import app.model2.GeoPoint;
import app.model2.Share;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.task.Task2;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.util.CoachMark;
import app.util.PrefsStore;
import app.util.prefs.ConfigPrefs;

import co.welmevia.app.CameraShotActivity;
import co.welmevia.app.ChallengesPagerFragment;
import co.welmevia.app.ChangePinActivity;
import co.welmevia.app.DiscoverActivity;
import co.welmevia.app.HomeFragment;
import co.welmevia.app.ProfileActivity;
import co.welmevia.app.R;
import co.welmevia.app.ReportShotActivity;
import co.welmevia.app.ReportUserActivity;
import co.welmevia.app.RewardedAdsActivity;
import co.welmevia.app.SearchPagerFragment;
import co.welmevia.app.WelmeVia;
import co.welmevia.application.WAApplication;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles actions triggered from task cards, notifications and action dialogs.
 */
public class ActionRouter {

    ///////////////////////////////////////////////////////  CHAIN ///////////////////////////////////////////////////////////////
    public static void refreshCurrentTask(final BaseActivity activity){
        // Convenience overload with no completion callback; the same task fetch and settings
        // refresh follow.
        refreshCurrentTask(activity,null);
    }

    public static void refreshCurrentTask(final BaseActivity activity, final ActionDoneCallback doneCallback) {
        // Returns silently on a null activity; otherwise starts two independent async requests,
        // the task fetch and the profile refresh, whose callbacks may complete in either order.
        if (activity == null) return;

        // A null taskId selects the current running chain task rather than a specific test task.
        fetchCurrentTask(activity, null, doneCallback);

        refreshSettings();
    }

    /**
     * if taskId is `null` it fetches current running task, else fetches task with given taskId
     */
    private static void fetchCurrentTask(final BaseActivity activity, final String taskId, final ActionDoneCallback callback){
        // Clears the stored task expiry before asking the server, and does so even if the request
        // then fails or returns no task.
        ConfigPrefs.clearCurrentTaskExpiry(WAApplication.getAppInstance());
        GeoPoint location = PrefsStore.getLocation(activity);
        // Without a stored location an empty GeoPoint is sent, so the request is still made.
        if (location == null) {
            location = new GeoPoint();
        }
        ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        // A non-null taskId must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException otherwise; for example "42" requests task 42 through the test
        // endpoint.
        Call<Task2> call = taskId != null ? apiService.getCurrentChainTaskTest(location, Integer.parseInt(taskId)) : apiService.getCurrentChainTask(location);
        call.enqueue(new ResponseCallback<Task2>(null) {
            @Override
            protected void onSuccess(Response<Task2> response) {
                super.onSuccess(response);
                Task2 currentTask = response.body();
                // An empty body ends the chain quietly: no action runs and the done callback is
                // never invoked.
                if (currentTask == null) return;
                // The task's own action is dispatched with the task attached, so task-only cases
                // such as TASK_BUTTON_CLICKED and MAP can read it.
                ActionRouter.handleActionTask(activity, currentTask.getAction(), currentTask, null, callback);
            }
        });
    }


    /**
     * Fetches the first shot task and handles its action.
     */
    public static void startFirstShotTask(BaseActivity activity, ActionDoneCallback callback) {
        // A null activity is ignored, since the loader below needs it for progress and navigation.
        if (activity == null) return;
        loadFirstShotTask(activity, null, callback);
    }

    /**
     * Fetches the first shot task; opens the camera if it cannot be loaded.
     */
    private static void loadFirstShotTask(final BaseActivity activity, final String task, final ActionDoneCallback callback) {
        // Progress is shown before the request, and each of the three outcomes below dismisses it.
        activity.getHelper().showProgress(activity.getResources().getString(R.string.please_wait));
        GeoPoint location = PrefsStore.getLocation(activity);
        if (location == null) {
             location = new GeoPoint();
        }
        ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Task2> taskCall = apiService.getFirstShotTask(location);
        taskCall.enqueue(new ResponseCallback<Task2>(null) {
            // Overrides the error path without calling super, so instead of the default error
            // handling the user lands on the camera screen.
            @Override
            protected void showError(String message, String responseBody) {
                activity.getHelper().dismissProgress();
                CameraShotActivity.launch(activity);
            }

            @Override
            protected void onSuccess(final Response<Task2> response) {
                super.onSuccess(response);
                Task2 firstTask = response.body();
                activity.getHelper().dismissProgress();
                // A present task has its action dispatched; an empty body falls back to the
                // camera, the same as an error.
                if (firstTask != null) {
                    handleActionTask(activity, firstTask.getAction(), firstTask, null, callback);
                } else {
                    CameraShotActivity.launch(activity);
                }
            }

            // Network failures also skip the default handling and fall back to the camera.
            @Override
            protected void handleNetworkError(Throwable t) {
                activity.getHelper().dismissProgress();
                CameraShotActivity.launch(activity);
            }
        });
    }

    /**
     * Does nothing unless ConfigPrefs reports the current task as expired; then, after a 3000 ms
     * delay, posts a sticky TriggerTaskEvent.
     */
    public static void triggerTaskIfExpired(BaseActivity activity) {
        if (activity == null)   return;

        if (ConfigPrefs.isCurrentTaskExpired(WAApplication.getAppInstance())) {
            // The Handler is built inside runOnUiThread because new Handler() binds to the looper
            // of the calling thread; on the UI thread that is the main looper, so the delayed post
            // works even when this method is called from a background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Sticky posting keeps the event for subscribers that register after
                            // it is posted.
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.TriggerTaskEvent());
                        }
                    }, 3000);
                }
            });
        }
    }

    /**
     * Handle notification button click and send notification key to server
     *
     * @param activity context
     * @param position position of button tapped
     * @param callback callback param
     */
    private static void handleNotificationButton(final BaseActivity activity, final Notification2 notification, int position, final ActionCallback callback) {

        // position must be a valid index into the notification's buttons; the key of that button
        // is what the server receives with the notification id.
        Call<Void> call = RetrofitClient.getRetrofit().create(ShotApiService.class).clickNotificationButton(notification.getNotificationId(), notification.getButtons().get(position).getKey());
        call.enqueue(new ResponseCallback<Void>(activity) {

            // Both failure paths run the default handling first, then report onFailure; the
            // callback may be null.
            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
                if (callback != null) {
                    callback.onFailure();
                }
            }


            @Override
            protected void onSuccess(Response<Void> response) {
                super.onSuccess(response);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Logs taskActionViewed with the task id under idtask; called from the WINDOW dialog before
     * the task's button action runs.
     */
    private static void trackTaskViewed(Task2 task) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("idtask", task.getTaskId());
        EventLogger.logEventWithData("taskActionViewed", params);
    }

    /**
     * Entry point for actions tied to a view, such as TOAST tooltips anchored on it and SMS_INVITE
     * with a preselected contact name; no task, user, share or notification is passed.
     */
    public static void handleActionView(BaseActivity activity, Action action, View view, String contactName) {
        handleAction(activity, action, null, view, null, null, null, null, 0, null, contactName);
    }

    /**
     * Entry point for task actions; passes the task and the done callback, with no view, user,
     * share or notification.
     */
    public static void handleActionTask(BaseActivity activity, Action action, Task2 task, View view, ActionDoneCallback callback) {
        handleAction(activity, action, task, null, callback, null, null, null, 0, null, null);
    }

    /**
     * Cases read only the context they need: TASK_BUTTON_CLICKED, FOLLOW_PLACE, MAP_SEARCH and MAP
     * dereference task, REPORT_USER and REPORT_SHOT use user and share, and
     * NOTIFICATION_BUTTON_CLICKED uses notification and buttonIndex. Types without a case do
     * nothing.
     */
    private static void handleAction(BaseActivity activity, Action action, Task2 task, View view, ActionDoneCallback
            callback, UserProfile user, Share share, Notification2 notification, int buttonIndex, ActionCallback actionCallback, String contactName) {
        // An action without a type cannot be routed, so it is ignored.
        if (action == null || action.getType() == null) {
            return;
        }

        switch (action.getType()) {
            case INVITE:
                AppActions.openInviteFriends(activity);
                break;

            case SMS_INVITE:
                ContactInviteHelper.requestContactsThenPick(activity, contactName);
                break;

            case MARKET:
                AppActions.openMarketShop(activity);
                break;

            case EDIT_PROFILE:
                AppActions.openEditProfileForResult(activity);
                break;

            case SET_PROFILE_PHOTO:
                AppActions.openEditProfileNew(activity);
                break;

            case CAMERA:
                AppActions.postCameraEvent(activity, true);
                break;

            case MY_PROFILE:
                ProfileActivity.startMyProfile(activity);
                break;

            case WALLET:
                AppActions.openWallet(activity);
                break;

            case ACTIVE_CHALLENGES:
                // Three sticky events in order: switch to the search tab, open its challenges
                // page, then select the active challenges tab; sticky delivery lets screens that
                // register later still receive them.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.SEARCH));
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SearchPagerFragment.OpenMenuEvent(SearchPagerFragment.SearchType.CHALLENGES, null));
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ChallengesPagerFragment.SelectChallengesTabEvent(ChallengesPagerFragment.ChallengeTab.ACTIVE));
                break;

            case HTTP_LINK:   //launch a web view
                AppActions.openWebView(activity, action.getUrl(), action.getText());
                break;

            case TOAST:
                // Shows the action's text as a tooltip anchored on the given view.
                CoachMark.showTextTooltip(activity, view, action.getText());
                break;

            case WINDOW:
                // The dialog's button action is routed back through this class: with a task it is
                // logged and run as a task action without a done callback, otherwise it goes
                // through the notification path with the same notification, buttonIndex and
                // actionCallback.
                new ActionDialog(activity).show(action, new ActionDialog.Callback() {
                    @Override
                    public void onAction() {
                        if (task != null) {
                            trackTaskViewed(task);
                            handleActionTask(activity, action.getButton(), task, null, null);
                        } else {
                            ActionRouter.handleNotificationAction(activity, action.getButton(), notification, buttonIndex, actionCallback);
                        }
                        // onDone fires only after the user acts in the dialog, once the follow-up
                        // action has been dispatched; its network work may still be pending.
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
                break;

            case REWARDED_VIDEO:
                // task may be null here when the action came from a view or a notification.
                RewardedAdsActivity.startRewardedAd(activity, task);
                break;

            case LOCATION_REQUIRED:
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.LocationRequestEvent());
                break;

            case TASK_BUTTON_CLICKED:
                // Reports the button click for this task to the server; needs a non-null task.
                completeTask(activity, task.getTaskId());
                break;

            case FOLLOW_PLACE:
                // Reads the place id from the task's own action button, not from the action passed
                // in.
                DiscoverActivity.startWithSource(activity, task.getAction().getButton().getPoi().getPlaceId());
                break;

            case MAP_SEARCH:
            case MAP:
                // A missing or empty geofence is replaced on the task by the display country of
                // the app's locale, e.g. a device set to en_US searches places in "United States".
                if (task.getGeofence() == null || (task.getGeofence() != null && task.getGeofence().isEmpty())) {
                    task.setGeofence(WAApplication.getAppContext().getResources().getConfiguration().locale.getDisplayCountry());
                }

                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.SEARCH));
                // Opens the places search scoped to the task's geofence after switching to the
                // search tab.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SearchPagerFragment.OpenMenuEvent(SearchPagerFragment.SearchType.PLACES, task.getGeofence()));
                break;

            case PIN:
                ChangePinActivity.start(activity);
                break;

            case TIMELINE:
                // on click show following tab of home
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.HOME));
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeFragment.HomeMenuSelectEvent(HomeFragment.MenuTab.FOLLOWING));
                break;

            case COACHMARK:
                // Posts the same events as TIMELINE: the home tab with its following menu.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.HOME));
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeFragment.HomeMenuSelectEvent(HomeFragment.MenuTab.FOLLOWING));
                break;

            case COMPLETE_PROFILE:
                AppActions.openEditProfile(activity);
                break;

            case PROFILE:
                // The user id comes from the task's action button when a task is present,
                // otherwise from the action itself.
                ProfileActivity.startWithUserId(activity, task != null ? task.getAction().getButton().getUserId() : action.getUserId());
                break;

            case REPORT_USER:
                // user and share are only filled by handleNotificationAction; the other entry
                // points pass null.
                ReportUserActivity.startWithUser(activity, user, true, false);
                break;

            case REPORT_SHOT:

                ReportShotActivity.startWithShot(activity, share, true);
                break;

            case NOTIFICATION_BUTTON_CLICKED:
                handleNotificationButton(activity, notification, buttonIndex, actionCallback);
                break;
        }
    }

    public static void handleNotificationAction(BaseActivity activity, Action action, Notification2 notification, int buttonIndex, ActionCallback
            actionCallback) {
        // Uses the notification's first user as the report target, or null when the user list is
        // null or empty; the notification's share is passed for REPORT_SHOT.
        handleAction(activity, action, null, null, null, (notification.getUsers() == null || notification.getUsers().isEmpty()) ? null : notification.getUsers().get(0),
                notification.getShare(), notification, buttonIndex, actionCallback, null);
    }


    /**
     * Sends the task id with the stored or empty location; the callback overrides only defer to
     * the default handling, so nothing else happens on any outcome.
     */
    private static void completeTask(BaseActivity activity, Long taskId) {
        GeoPoint location = PrefsStore.getLocation(activity);
        if (location == null) {
            location = new GeoPoint();
        }
        ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Void> taskCall = apiService.clickTaskButton(location, taskId);
        taskCall.enqueue(new ResponseCallback<Void>(activity) {

            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
            }

            @Override
            protected void onSuccess(Response<Void> response) {
                super.onSuccess(response);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
            }
        });
    }

    /**
     * Invoked only by the WINDOW case, after the dialog's follow-up action is dispatched.
     */
    public interface ActionDoneCallback {
        void onDone();
    }

    /**
     * Result of a notification button click: onSuccess on a successful response, onFailure on an
     * error response or a network failure.
     */
    public interface ActionCallback {
        void onFailure();

        void onSuccess();
    }


    private static void refreshSettings() {
        // Fetches the user summary and stores it in PrefsStore twice: as JSON built by the Gson
        // instance from AppUtils.createGson, and as the contained user object.
        RetrofitClient.getRetrofit().create(ShotApiService.class).getProfile().enqueue(new ResponseCallback<UserSummary>(null) {

            @Override
            public void onSuccess(Response<UserSummary> response) {
                UserSummary userSummary = response.body();
                Gson gson= AppUtils.createGson();
                String userProfileJson = gson.toJson(userSummary);
                PrefsStore.saveUserProfile(userProfileJson, WAApplication.getAppInstance());
                PrefsStore.saveUser(userSummary.getUser(), WAApplication.getAppInstance());
            }
        });
    }
}
