/*
 * Main screen with five bottom navigation icons over one MainPagerFragment. Clicks, back presses
 * and OpenMenuTabEvent all go through navigateTo, which selects a page or, if it already shows,
 * posts an event for that page (scroll to top, next tab); the camera tab launches an activity
 * instead. highlightTab records currentTab and marks one icon selected. The activity also keeps
 * the in-app and launcher notification badges in sync, turns activity results into refresh events,
 * handles deep links on create and on new intents, and runs a repeating saved-shots check until
 * destroyed. Most sticky subscribers remove their event first so it is handled once.
 */
package co.welmevia.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.actions.ActionRouter;
import app.actions.ApiRequests;
import app.actions.AppActions;
import app.actions.SavedShotsChecker;
import app.ads.cache.AdCache;
import app.ads.cache.CacheListener;
import app.api.ResponseCallback;
import app.model4.AccessStatus;
import app.model4.PermissionType;
import app.dialog.AppRatingPrompt;
import app.dialog.DismissListener;
import app.model3.UserProfile;
import app.ui.base.BaseActivity;
import app.util.BackgroundRunner;
import app.util.CoachMark;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.util.prefs.AppPrefs;
import app.util.prefs.ConfigPrefs;

import co.welmevia.app.deeplink.DeepLinkHandler;
import co.welmevia.application.WAApplication;
import co.welmevia.helpers.LocationHelper;
import co.welmevia.service.location.LocationService;

import app.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class WelmeVia extends BaseActivity implements View.OnClickListener{
    private ImageView ivHome;
    private ImageView ivSearchMenu;
    private ImageView ivMedia;
    private ImageView ivNotification;
    private ImageView ivTask;
    /**
     * Its text holds the unread count, and GONE means zero; updateBadge reads both back.
     */
    private TextView badgeCount;

    public static class TriggerTaskEvent { }
    public static class OpenMenuTabEvent {
        NavTab tab;
        /**
         * When true, a CAMERA navigation skips the user-level check in navigateTo.
         */
        public Boolean skipCheck = false;

        public OpenMenuTabEvent(NavTab tab) {
            this.tab = tab;
        }
    }
    public static class NotifySelectionEvent {
        NavTab tab;
    }

    public static class LocationRequestEvent {}
    public static class AlertSavedShotsEvent {
        private int first;
        private int second;
        public int getSecond() {
            return second;
        }
        public int getFirst() {
            return first;
        }
        public AlertSavedShotsEvent(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Handler and runnable of the periodic saved-shots check, kept so onDestroy can cancel the
     * pending run.
     */
    private Handler h;
    private Runnable r;
    private DeepLinkHandler deepLinkHandler;

    public enum NavTab {
        HOME,
        SEARCH,
        CAMERA,
        NOTIFICATION,
        TASK
    }

    /**
     * Set once in onCreate to a MainPagerFragment; navigateTo casts it to that type.
     */
    private Fragment currentFragment = null;
    public static class CoachMarkCompleteJoinEvent {}
    public static class UserNotificationEvent {}
    public static class TaskCoachMarkEvent {}
    /**
     * Last highlighted tab; onOpenMenuTab compares against it to skip navigating to the tab
     * already shown.
     */
    private NavTab currentTab;

    /**
     * Clears all five icons first so exactly one stays selected.
     */
    private void selectNavIcon(View view) {
        ivTask.setSelected(false);
        ivHome.setSelected(false);
        ivMedia.setSelected(false);
        ivNotification.setSelected(false);
        ivSearchMenu.setSelected(false);
        view.setSelected(true);
    }
    /**
     * Takes the count from the badge TextView, treating a hidden badge as 0: text "3" and visible
     * sets a launcher badge of 3, while text "3" and GONE removes it. Non-numeric text throws, the
     * exception is swallowed, and the launcher badge stays unchanged.
     */
    public void updateBadge() {
        try {
            if (badgeCount != null) {
                int count = Integer.valueOf(badgeCount.getText().toString());
                if (badgeCount.getVisibility() != View.VISIBLE) {
                    count = 0;
                }
                if (count > 0){
                    com.github.arturogutierrez.Badges.setBadge(getApplicationContext(), count);
                } else {
                    com.github.arturogutierrez.Badges.removeBadge(getApplicationContext());
                }
            }
        }catch (Exception e) {
            // do nothing
        }
    }
    public void setBadgeCount(int count) {
        if (badgeCount != null) {
            // A zero count only hides the view and leaves the old text, which is why updateBadge
            // checks visibility.
            if (count == 0){
                badgeCount.setVisibility(View.GONE);
            } else {
                badgeCount.setText(Integer.toString(count));
                badgeCount.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each successful result is turned into an event; sticky posts still reach fragments that
        // subscribe later.
        if (requestCode == PrefsStore.CODE_694 && resultCode == RESULT_OK) {
            EventBus.getDefault().postSticky(new HomeFragment.ReloadTabsEvent());
            // Also returns the user to the home tab.
            onClick(ivHome);
        } else if (requestCode == PrefsStore.CODE_730) {
            if (resultCode == RESULT_OK) {
                // Only a successful result clears the pending location request.
                ConfigPrefs.clearLocationRequest(getContext());
            }
        } else if (requestCode == PrefsStore.EDIT_PROFILE_REQUEST_CODE || requestCode == PrefsStore.CODE_702) {
            if (resultCode == RESULT_OK) {
                AppFlags appFlags = new AppFlags();
                // Posted non-sticky, so only subscribers registered now receive it.
                EventBus.getDefault().post(appFlags);
            }
        } else if (requestCode == PrefsStore.CODE_705 || requestCode == PrefsStore.CODE_706) {
            if (resultCode == RESULT_OK) {
                EventBus.getDefault().postSticky(new UserWowsFragment.RefreshEvent());
            }
        } else if (requestCode == PrefsStore.CODE_711) {
            if (resultCode == RESULT_OK) {
                EventBus.getDefault().postSticky(new HomeFragment.ReloadTabsEvent());            }
        }
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAlertSavedShotsMessage(WelmeVia.AlertSavedShotsEvent event) {
        // Removed before alerting so the sticky event is not redelivered on the next registration.
        EventBus.getDefault().removeStickyEvent(WelmeVia.AlertSavedShotsEvent.class);
        SavedShotsChecker.alertSavedShots(this, event.getFirst(), event.getSecond());
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the home tab; from any other tab it first goes home.
        if (ivHome.isSelected()) {
            super.onBackPressed();
        } else {
            onClick(ivHome);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_home: navigateTo(NavTab.HOME, false); break;
            case R.id.iv_search_menu: navigateTo(NavTab.SEARCH, false); break;
            case R.id.iv_media: navigateTo(NavTab.CAMERA, false); break;
            case R.id.iv_notification: navigateTo(NavTab.NOTIFICATION, false); break;
            case R.id.iv_task: navigateTo(NavTab.TASK, false); break;
            default: break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welmevia);

        AdCache adCache = AdCache.getInstance(this);
        adCache.setListener(new CacheListener() {
            @Override
            public void onLoaded() {
            }
        });
        // The cache is refreshed at startup; its load callback does nothing here.
        adCache.refresh();
        ApiRequests.syncPushToken(getApplicationContext());

        ivHome = (ImageView) findViewById(R.id.iv_home);
        ivHome.setOnClickListener(this);
        ivTask = (ImageView) findViewById(R.id.iv_task);
        ivTask.setOnClickListener(this);
        ivMedia = (ImageView) findViewById(R.id.iv_media);
        ivMedia.setOnClickListener(this);
        ivSearchMenu = (ImageView) findViewById(R.id.iv_search_menu);
        ivSearchMenu.setOnClickListener(this);
        ivNotification = (ImageView) findViewById(R.id.iv_notification);
        ivNotification.setOnClickListener(this);

        badgeCount = (TextView) findViewById(R.id.count);
        // Does nothing for logged-out users, so the badge keeps its layout state.
        fetchNotificationCount();

        // The screen always starts on HOME inside a MainPagerFragment, which navigateTo depends
        // on.
        NavTab tab = NavTab.HOME;
        currentFragment = MainPagerFragment.newInstance(tab);
        showFragment(currentFragment);

        highlightTab(tab);
        deepLinkHandler = new DeepLinkHandler(this, new DeepLinkHandler.NavigationCallback() {
            @Override
            public void onFinished() {
                // Once a deep link has been handled, the NOTIFICATION tab is opened through the
                // sticky event that onOpenMenuTab handles.
                EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.NOTIFICATION));
            }
        });
        deepLinkHandler.handleIntent(getIntent());
        startPeriodicCheck();
    }

    /**
     * Polls every 5000 ms until a user is logged in, then checks saved shots and waits 60000 ms
     * between checks. For example, logged out at start, it runs at 5 s, 10 s and so on; after
     * login it checks and next runs 60 s later.
     */
    private void startPeriodicCheck() {
        h = new Handler();
        int delay = 5000; //milliseconds
        // r is kept so onDestroy can remove the pending callback.
        h.postDelayed(r = new Runnable(){
            public void run(){
                if (AppActions.isLoggedIn(WelmeVia.this)) {
                    SavedShotsChecker.checkSavedShots();
                    h.postDelayed(this, 60000);
                }
                else h.postDelayed(this, delay);
            }
        }, delay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending check so the runnable does not keep rescheduling after destruction.
        if (h != null) h.removeCallbacks(r);
        h = null;
        LocationService.stopLocationService();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetUserNotificationEvent(UserNotificationEvent event) {
        EventBus.getDefault().removeStickyEvent(UserNotificationEvent.class);
        // Re-fetches the unread count when another screen signals a change.
        this.fetchNotificationCount();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationRequestEvent(LocationRequestEvent event) {
        EventBus.getDefault().removeStickyEvent(LocationRequestEvent.class);
        // Ask for location settings and permission when missing
        if (!LocationHelper.isGpsEnabled()) {
            LocationHelper.requestLocationSettings(this);
        }
        // Settings and permission are checked independently, so both requests can be made at once.
        if (!PermissionUtils.hasLocationPermission()) {
            PermissionUtils.requestLocationPermission(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent and the deep link handler see the new one.
        setIntent(intent);
        deepLinkHandler.handleIntent(getIntent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifySetSelectionEvent(NotifySelectionEvent event) {
        // Only moves the icon highlight; the shown page is not changed.
        highlightTab(event.tab);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenMenuTab(OpenMenuTabEvent event) {
        EventBus.getDefault().removeStickyEvent(OpenMenuTabEvent.class);
        // the camera is opened again even when it is the current tab
        if (currentTab != event.tab || event.tab == NavTab.CAMERA) {
            this.navigateTo(event.tab, event.skipCheck);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for this request code are reported as the location permission outcome; an empty
        // grantResults counts as denied.
        if (requestCode == 65) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApiRequests.reportShot(this, PermissionType.LOCATION, AccessStatus.ALLOWED);
                Logger.log("xxxxgranted");
            } else {
                Logger.log("xxxxdenied");
                ApiRequests.reportShot(this, PermissionType.LOCATION, AccessStatus.BLOCKED);
                // A denial also closes the join dialog.
                EventBus.getDefault().post(new JoinDialogActivity.CloseJoinDialogEvent());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the launcher badge, runs an expired task if any, and posts a
        // JoinPromptEvent that prompts logged-out users to join.
        updateBadge();
        ActionRouter.triggerTaskIfExpired(this);
        EventBus.getDefault().postSticky(new JoinPromptEvent());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowCoachMarkCompleteJoin(CoachMarkCompleteJoinEvent event) {
        EventBus.getDefault().removeStickyEvent(CoachMarkCompleteJoinEvent.class);
        // Shown once; the shown flag is stored only on dismiss, so the message returns until it is
        // dismissed.
        if (AppPrefs.isCoachmarkCompleteDialogShown(WAApplication.getAppContext())) return ;// CoachComplete already showed
        this.getHelper().showMessage(this.getString(R.string.congratulations),this.getString(R.string.coachmark_tutorial_completed),this.getString(R.string.ok), new DismissListener() {
            @Override
            public void dismiss() {
                AppPrefs.setCoachmarkCompleteDialogShown(WAApplication.getAppContext());
                // After dismissal the home tab opens on its following menu and the join dialog is
                // shown.
                EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.HOME));
                EventBus.getDefault().postSticky(new HomeFragment.HomeMenuSelectEvent(HomeFragment.MenuTab.FOLLOWING));
                JoinDialogActivity.showJoinDialog(WelmeVia.this);

            }
        }, false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowTaskCoachMark(TaskCoachMarkEvent event) {
        EventBus.getDefault().removeStickyEvent(TaskCoachMarkEvent.class);
        CoachMark.showInitialTaskExplain(ivTask);
    }


    public static class TaskCompleteJoinEvent { }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowTaskCompleteJoin(TaskCompleteJoinEvent event) {
        EventBus.getDefault().removeStickyEvent(TaskCompleteJoinEvent.class);
        // Not shown in guest mode, and only until dismissed once.
        if (AppActions.isGuestMode()) return ;
        // The flag is set in dismiss, so this message also repeats until dismissed once.
        if (AppPrefs.isGrapcoinDialogShown(WAApplication.getAppContext())) return ;// CoachComplete already showed
        this.getHelper().showMessage(this.getString(R.string.congratulations),this.getString(R.string.click_join_to_grap_them),this.getString(R.string.ok), new DismissListener() {
            @Override
            public void dismiss() {
                AppPrefs.setGrapcoinDialogShown(WAApplication.getAppContext());
                EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.HOME));
                EventBus.getDefault().postSticky(new HomeFragment.HomeMenuSelectEvent(HomeFragment.MenuTab.FOLLOWING));
                JoinDialogActivity.showJoinDialog(WelmeVia.this);
            }
        }, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The rating prompt appears only for logged-in users and when shouldShowRatingPrompt
        // allows it.
        if (AppRatingPrompt.shouldShowRatingPrompt(this) && AppActions.isLoggedIn(WAApplication.getAppContext())) AppRatingPrompt.showRatingPrompt(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTriggerCurrentTask(TriggerTaskEvent event) {
        EventBus.getDefault().removeStickyEvent(TriggerTaskEvent.class);
        ActionRouter.refreshCurrentTask(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Stops location updates once the UI is no longer visible.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            LocationService.stopLocationService();
        }
    }


    public void fetchNotificationCount() {
        Logger.log("getUserNotificationCount");
        // Skips the request for logged-out users, leaving the badge as it is.
        if (!AppActions.isLoggedIn(this)) return;
        api.getTotalNotificationCount().enqueue(new ResponseCallback<Integer>(WelmeVia.this) {
            @Override
            public void onSuccess(Response<Integer> response) {
                // The count feeds setBadgeCount, where 0 hides the badge.
                setBadgeCount(response.body());
            }
        });
    }

    /**
     * Re-selecting the shown tab triggers that page's own action instead of switching; CAMERA and
     * NOTIFICATION first require login.
     */
    private void navigateTo(NavTab tab, Boolean skipCheck) {
        switch (tab) {
            case HOME:
                // Tapping home again scrolls the timeline to the top and expands it.
                if (((MainPagerFragment) currentFragment).isTabSelected(NavTab.HOME)) {
                    EventBus.getDefault().post(new HomeFragment.ScrollToTopEvent());
                    EventBus.getDefault().post(new HomeFragment.TimelineExpandEvent(true));
                } else {
                    ((MainPagerFragment) currentFragment).selectTab(NavTab.HOME);
                }
                highlightTab(NavTab.HOME);
                break;
            case SEARCH:
                if (((MainPagerFragment) currentFragment).isTabSelected(NavTab.SEARCH)) {
                    EventBus.getDefault().post(new SearchPagerFragment.NextTabEvent());
                } else {
                    ((MainPagerFragment) currentFragment).selectTab(NavTab.SEARCH);
                    // Refreshes the launcher badge after switching to this page.
                    this.updateBadge();
                }
                highlightTab(NavTab.SEARCH);
                break;
            case CAMERA:
                if (AppActions.requireLogin(this)) {
                    int appLevel = 0;
                    UserProfile user = PrefsStore.getUser(WAApplication.getAppContext());
                    if (user != null) appLevel = user.getLevel();
                    // Camera opens when no user is stored, the level is above 1, or skipCheck is
                    // set: level 1 without skipCheck starts the first-shot task, level 2 opens the
                    // camera. The camera is highlighted only when launched.
                    if (user == null || appLevel > 1 || skipCheck) {
                        CameraShotActivity.launch(this);
                        highlightTab(NavTab.CAMERA);
                    } else {
                        ActionRouter.startFirstShotTask(this, null);
                    }

                }
                break;
            case NOTIFICATION:
                if (AppActions.requireLogin(this)) {
                    if (((MainPagerFragment) currentFragment).isTabSelected(NavTab.NOTIFICATION)) {
                        EventBus.getDefault().post(new NotificationPagerFragment.SelectNextTabEvent());
                    } else {
                        ((MainPagerFragment) currentFragment).selectTab(NavTab.NOTIFICATION);
                        this.updateBadge();
                    }
                    highlightTab(NavTab.NOTIFICATION);
                }
                break;
            case TASK:
                ((MainPagerFragment) currentFragment).selectTab(NavTab.TASK);
                highlightTab(NavTab.TASK);
                break;
            default:
                break;
        }
    }
    /**
     * CAMERA has no icon case, so currentTab becomes CAMERA while the icons keep their previous
     * selection.
     */
    private void highlightTab(NavTab tab) {
        currentTab = tab;
        switch (tab) {
            case HOME:
                selectNavIcon(ivHome);
                break;
            case SEARCH:
                selectNavIcon(ivSearchMenu);
                break;
            case NOTIFICATION:
                selectNavIcon(ivNotification);
                break;
            case TASK:
                selectNavIcon(ivTask);
                break;
            default:
                break;
        }
    }

    public void showFragment(Fragment fragment) {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl, fragment);
        // Allows the replace after the activity state is saved, accepting that the change can be
        // lost on state restore.
        ft.commitAllowingStateLoss();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTriggerCurrentTask(JoinPromptEvent event) {
        EventBus.getDefault().removeStickyEvent(JoinPromptEvent.class);
        if (!AppActions.isLoggedIn(this)) {
            // The join dialog shows 5000 ms later, but only if the user was logged out when the
            // event arrived.
            BackgroundRunner.runDelayed("JoinFirst", new Runnable() {
                @Override
                public void run() {
                    JoinDialogActivity.showJoinDialog(WelmeVia.this);
                }
            }, 5000);
        }
    }
    public static class JoinPromptEvent { }


}
