/*
 * Static helpers that many screens share: login and session state, onboarding task progress, coin
 * balance and currency display, and navigation to profiles, POIs, post pagers and market sections.
 * Session data lives in fields on WAApplication, which are filled from PrefsStore on first use and
 * reset by clearSession, so isLoggedIn, getCachedUserId and isProfileComplete read the same state.
 * onLoginSuccess stores the token and user and then posts sticky EventBus events; logoutUser
 * clears the stores and posts reset events. Task changes pass through updateTaskProgress into
 * saveTasks, which recomputes the aggregate task and writes the list back as JSON. openPostPager
 * filters a share list, finds the start post and trims the list to at most WA_MAX_ITEMS before
 * opening the pager.
 */
package app.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.CurrencyRate;
import app.model4.ItemInfo;
import app.model4.PlaceDetails;
import app.model4.UsernameRequest;
import app.challenge.Challenge;
import app.model.donation.Donation;
import app.shot.HelpNode;
import app.storage.StorageConfig;
import app.task.Task2;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.ui.base.Navigator;
import app.model.AdType;
import app.model.LoginResponse;
import app.model.StatusConstants;
import app.model2.Comment2;
import app.model2.Poi;
import app.model2.PoiSummary;
import app.model2.Share;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.util.AppUtils;
import app.util.CacheStore;
import app.util.CoachMark;
import app.util.MediaManager;
import app.util.PrefsStore;
import app.util.prefs.AppPrefs;
import app.util.prefs.ConfigPrefs;

import co.welmevia.app.DiscoverFragment;
import co.welmevia.app.EditProfileActivity;
import co.welmevia.app.HomeFragment;
import co.welmevia.app.InviteFriendsActivity;
import co.welmevia.app.JoinDialogActivity;
import co.welmevia.app.MarketActivity;
import co.welmevia.app.MediaDetailPager;
import co.welmevia.app.NotificationPagerFragment;
import co.welmevia.app.ProfileActivity;
import co.welmevia.app.ProfileFragment;
import co.welmevia.app.R;
import co.welmevia.app.SearchPagerFragment;
import co.welmevia.app.SearchUserFragment;
import co.welmevia.app.SettingsActivity;
import co.welmevia.app.SharedEvents;
import co.welmevia.app.ShopAroundFragment;
import co.welmevia.app.TimelineOfDonationActivity;
import co.welmevia.app.TimelineOfPoiActivity;
import co.welmevia.app.WalletFragment;
import co.welmevia.app.WebViewActivity;
import co.welmevia.app.WelmeVia;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.LayoutOptions;
import co.welmevia.customviews.ShareQuickViewLayout;
import co.welmevia.customviews.header.WAProfileHeader;
import co.welmevia.service.upload.UploadService;

import com.google.android.libraries.maps.model.Marker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class AppActions {

  /**
   * Upper bound on the list handed to the pager by windowAround; half of it (25) is how many posts
   * are taken before the start post.
   */
  private static final int WA_MAX_ITEMS = 50;

  /**
   * Returns isLoggedIn's answer and opens the join dialog as a side effect when it is false, so
   * callers can simply return on false.
   */
  public static boolean requireLogin(Navigator nav) {
    Context context = nav.getContext();
    boolean loggedIn = isLoggedIn(context);
    if (!loggedIn) {
      showJoinDialog(nav);
    }
    return loggedIn;
  }

  /**
   * Adds one to the progress of each stored task whose type equals taskType, then applies the
   * completion rules below to every task. It marks each newly completed task through
   * logTaskCompletion and saveTasks, and posts sticky events even when nothing changed.
   */
  public static void updateTaskProgress(int taskType) {
    List<Task2> tasks = PrefsStore.getSaveUserTasks(WAApplication.getAppContext());
    // With no stored tasks nothing is saved and no events are posted.
    if (tasks == null || tasks.size() <= 0) {
      return;
    }

    for (int i = 0; i < tasks.size(); i++) {
      if (tasks.get(i).getTaskType().equals(taskType)) {
        int old = tasks.get(i).getProgress();
        tasks.get(i).setProgress(old + 1);
      }
      // The TASK_ID_FIRST task is completed as soon as the coachmark has been shown, whatever its
      // progress is; the coachmark event is posted only while its status is still null, that is on
      // the first completion.
      if (tasks.get(i).getTaskType().equals(SharedEvents.TASK_ID_FIRST) && AppPrefs.isCoachmarkShowed(WAApplication.getAppContext())) {
        if (tasks.get(i).getTaskStatus() == null){
          org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.CoachMarkCompleteJoinEvent());
        }
        // logTaskCompletion runs before the status is set, so it still sees the old status and
        // logs the transition only once.
        logTaskCompletion(tasks, i);
        tasks.get(i).setTaskStatus(StatusConstants.COMPLETED_STATUS);
      }
      // Any task other than TASK_ID_SECOND that reaches its target is clamped to it, e.g. target 3
      // and progress 4 gives 3. TASK_ID_SECOND's progress is derived in saveTasks instead.
      if (tasks.get(i).getTarget() <= tasks.get(i).getProgress() && !tasks.get(i).getTaskType().equals(SharedEvents.TASK_ID_SECOND)) {
        tasks.get(i).setProgress(tasks.get(i).getTarget());
        // The task tab is opened only for a task whose status was null, so a task that already has
        // a status does not reopen it.
        if (tasks.get(i).getTaskStatus() == null){
          org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.TASK));
        }
        logTaskCompletion(tasks, i);
        tasks.get(i).setTaskStatus(StatusConstants.COMPLETED_STATUS);
      }
    }
    // The list is persisted, with the aggregate task recomputed, before the sticky events are
    // posted.
    saveTasks(tasks);
    SharedEvents.TaskListChangedEvent taskListChangedEvent = new SharedEvents.TaskListChangedEvent();
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(taskListChangedEvent);
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.TaskCompleteJoinEvent());
  }


  /**
   * getActiveNetworkInfo returns null when there is no active network, so the method is true only
   * when a network exists and reports itself connected.
   */
  public static boolean isNetworkConnected(Activity activity) {
    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
    return isConnected;
  }


  /**
   * All of these are sticky, so a subscriber that registers after this call still receives the
   * latest event of each type.
   */
  public static void postStateEvents() {
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ProfileFragment.CoinWowEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SharedEvents.RefreshEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new NotificationPagerFragment.UpdateTotalCoinWowEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SearchPagerFragment.TotalCoinWowEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WAProfileHeader.TotalCoinEvent(true));
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WalletFragment.WalletInfoEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WalletFragment.WalletTransactionsEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ShopAroundFragment.TotalCoinUpdateEvent());
  }

  /**
   * The result is cached in WAApplication's enabled flag. The first call after clearSession reads
   * the stored user, and a missing user caches false. onLoginSuccess sets the flag directly.
   */
  public static Boolean isProfileComplete() {
    if (WAApplication.getEnabledFlag() == null) {
      UserProfile userProfile = PrefsStore.getUser(WAApplication.getAppInstance());
      boolean isEnabled = userProfile != null && userProfile.isProfileCompleted();
      WAApplication.setEnabledFlag(isEnabled);
    }
    return WAApplication.getEnabledFlag();
  }

  /**
   * Does nothing when there is no pending media or the service's running flag is set. On Android O
   * and later a background start must go through startForegroundService, and the service must then
   * call startForeground.
   */
  public static void startUploadService() {
    if (MediaManager.findPendingMedia() == null) {
      return; // no pending media to upload
    }

    if (UploadService.running.get()) {
      return; // already running
    }

    final Intent intent = new Intent(WAApplication.getAppInstance(), UploadService.class);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      WAApplication.getAppInstance().startForegroundService(intent);
    } else {
      WAApplication.getAppInstance().startService(intent);
    }
  }

  /**
   * True when no user is stored; otherwise true only if the stored user has a non-null subtitle.
   */
  public static boolean isProfileReady(Context context) {
    UserProfile userProfile = PrefsStore.getUser(context);
    if (userProfile == null) {
      return true; // no stored user
    }
    return userProfile.getSubtitle() != null;
  }

  /**
   * Reads isShotMod from the stored user and is false when no user is stored.
   */
  public static boolean isVerifiedUser() {
    UserProfile userProfile = PrefsStore.getUser(WAApplication.getAppInstance());
    if (userProfile == null) {
      return false;
    } else {
      return userProfile.isShotMod();
    }
  }

  /**
   * Only triggers fetchAppConfig. loadCurrency calls it, so every formatPrice or
   * getCurrencyFormatter call starts this fetch again.
   */
  public static void initTracker() {
    ApiRequests.fetchAppConfig(WAApplication.getAppInstance());
  }

  /**
   * Topics are refetched only after ConfigPrefs reports the notification keywords expired.
   */
  public static void trackIfEnabled() {
    final boolean shouldRefresh = ConfigPrefs.isNotificationKeywordsExpired(WAApplication.getAppInstance());
    if (shouldRefresh) {
      ApiRequests.fetchTopics();
    }
  }

  /**
   * Settings info is refetched only after ConfigPrefs reports the shot configs expired.
   */
  public static void trackIfAllowed() {
    boolean shouldRefresh = ConfigPrefs.isShotConfigsExpired(WAApplication.getAppInstance());
    if (shouldRefresh) {
      ApiRequests.fetchSettingsInfo(WAApplication.getAppInstance());
    }
  }

  /**
   * Handle callbacks after login success
   */
  public static void onLoginSuccess(BaseActivity act, LoginResponse response) {
    // The token goes into memory and prefs first, so isLoggedIn and getCachedUserId return the new
    // session for every call that follows.
    saveUserId(response.getAccessToken());
    ShotHelper.resetShotCodes();
    ApiRequests.fetchSettings(act);
    trackIfEnabled();
    trackIfAllowed();
    // Setting the flag from the response keeps isProfileComplete from falling back to a previously
    // stored user.
    boolean isProfileCompleted = response.getUser().isProfileCompleted();
    WAApplication.setEnabledFlag(isProfileCompleted);
    PrefsStore.saveUser(response.getUser(), act);

    // The photo event is posted only when the subtitle is non-null and non-empty.
    if (response.getUser().getSubtitle() != null && !response.getUser().getSubtitle().isEmpty()) {
      org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WAProfileHeader.UserPhotoEvent(response.getUser()));
    }

    // The device-token-sent flag is cleared before syncPushToken runs for the newly logged-in
    // account.
    ConfigPrefs.clearDeviceTokenSent(act);
    ApiRequests.syncPushToken(act);
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeFragment.ReloadTabsEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WAProfileHeader.UserHeaderEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new JoinDialogActivity.CloseJoinDialogPermanentEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SearchUserFragment.ResetSearchUserEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new DiscoverFragment.ResetSearchPlacesEvent());
  }

  /**
   * Calls syncProfile with no activity and no login response; refreshMarkersWith passes both
   * along.
   */
  public static void refreshMarkers() {
    Context app = WAApplication.getAppContext();
    ApiRequests.syncProfile(app, null, null);
  }

  public static void refreshMarkersWith(BaseActivity activity, LoginResponse response) {
    Context app = WAApplication.getAppContext();
    ApiRequests.syncProfile(app, activity, response);
  }

  /**
   * Logs "obTaskCompleted" with the task type unless the task is already completed; the condition
   * reduces to "status is null or not COMPLETED_STATUS". Callers set COMPLETED_STATUS right after,
   * so each task is logged once per completion.
   */
  private static void logTaskCompletion(List<Task2> tasks, int i) {
    if (tasks.get(i).getTaskStatus() == null || tasks.get(i).getTaskStatus() != null && !tasks.get(i).getTaskStatus().equals(StatusConstants.COMPLETED_STATUS)) {
      HashMap<String, Object> map = new HashMap<>();
      map.put("taskId", tasks.get(i).getTaskType());
      EventLogger.logEventWithData("obTaskCompleted", map);
    }
  }

  /**
   * Refreshes the profile and shows the join dialog before finishing, so the dialog is launched
   * while the screen is still alive.
   */
  public static void closeScreen(Navigator nav) {
    refreshMarkers();
    showJoinDialog(nav);

    BaseActivity baseActivity = nav instanceof BaseFragment
        ? ((BaseFragment) nav).getBaseActivity() : null;
    if (nav instanceof BaseActivity) {
      baseActivity = ((BaseActivity) nav);
    }
    // A fragment resolves to its hosting activity. The WelmeVia activity is never finished
    // here, and any other activity is.
    if (baseActivity != null && !(baseActivity instanceof WelmeVia)) {
      baseActivity.finish();
    }
  }

  /**
   * A plain post, not sticky, so only subscribers registered at this moment receive it. Nothing is
   * posted when logged out.
   */
  public static void postCameraEvent(Context context, Boolean skipCheck) {
    if (isLoggedIn(context)) {
      WelmeVia.OpenMenuTabEvent event = new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.CAMERA);
      event.skipCheck = skipCheck;
      org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
  }

  /**
   * Loads the challenge asynchronously and opens it through ChallengeManager once it arrives;
   * nothing opens if the callback never fires.
   */
  public static void openMediaDetail(final Navigator navigator, Long challengeId) {
    ApiRequests.fetchChallenge(challengeId, new ApiRequests.ChallengeResultCallback() {

      @Override
      public void onChallengeLoaded(Challenge challenge) {
        ChallengeManager.openChallenge(navigator, challenge);
      }
    });
  }

  public static void openDonationTimeline(Navigator navigator, Donation donation) {
    TimelineOfDonationActivity.launch(navigator, donation);
  }

  public static void openEditProfile(Navigator nav) {
    EditProfileActivity.launch(nav);
  }

  /**
   * Same request code as openEditProfileNew; the two differ only in the boolean passed to
   * launchForResult.
   */
  public static void openEditProfileForResult(BaseActivity nav) {
    EditProfileActivity.launchForResult(nav, false, PrefsStore.EDIT_PROFILE_REQUEST_CODE);
  }

  /**
   * When logged out this silently does nothing; unlike requireLogin it does not show the join
   * dialog.
   */
  public static void openInviteFriends(Context context) {
    if (isLoggedIn(context)) {
      context.startActivity(new Intent(context, InviteFriendsActivity.class));
    }
  }

  public static void showJoinDialog(Navigator navigator) {
    JoinDialogActivity.showJoinDialog(navigator);
  }

  /**
   * Binds a single share with no list, using options that are disabled and invisible, then shows
   * the layout.
   */
  public static void showShareQuickView(Share share,
                                        ShareQuickViewLayout viewLayout,
                                        final String source) {

    LayoutOptions options = new LayoutOptions();
    options.setEnabled(false);
    options.setVisible(false);
    options.setCompact(false);
    options.setHideBadge(true);
    options.setHideTitle(false);
    options.setSelected(false);

    viewLayout.bind(share, null, options, source);
    viewLayout.show();
  }

  /**
   * Collects the Share tags of the map markers, skipping null markers, untagged markers and the
   * given share, then puts the given share first. For example, tapping B among markers A, B, C
   * gives [B, A, C]. Every non-null tag is cast to Share.
   */
  public static void showMapShareView(Collection<Marker> collection,
                                      final Share share,
                                      final ShareQuickViewLayout viewLayout,
                                      final String source) {

    final List<Share> shares = new ArrayList<>();
    for (Marker marker : collection) {
      if (marker != null) {
        Share markerTag = (Share) marker.getTag();
        if (markerTag != null && !markerTag.getShareId().equals(share.getShareId())) {
          shares.add((Share) marker.getTag());
        }
      }
    }

    shares.add(0, share); // add first

    LayoutOptions options = new LayoutOptions();
    options.setEnabled(true);
    options.setVisible(true);
    options.setCompact(false);
    options.setHideBadge(true);
    options.setHideTitle(false);
    options.setSelected(false);

    viewLayout.bind(share, shares, options, source);
    viewLayout.setShareQuickViewListener(new ShareQuickViewLayout.ShareQuickViewListener() {
      @Override
      public void onItemClicked(Share share) {
        // Opens the pager on the clicked share within the same marker list; the layout's context
        // must be a BaseActivity for this cast.
        openPostPager((BaseActivity) viewLayout.getContext(), shares, share.getShareId(), source);
      }

      @Override
      public void onMenuClicked() {
      }

      @Override
      public void onHide() {
      }
    });

    viewLayout.show();
  }

  /**
   * Opens the shop-around section only when logged in, otherwise does nothing.
   */
  public static void openMarketShop(Navigator nav) {
    if (isLoggedIn(nav.getContext())) {
      MarketActivity.openSection(nav, MarketActivity.Section.SHOP_AROUND);
    }
  }

  /**
   * Wraps one share in a list so it can go through the same pager path as a full feed.
   */
  public static void shareSinglePost(BaseActivity activity, Share share, String source) {
    if (activity == null || share == null) {
      return;
    }
    List<Share> list = new ArrayList<>();
    list.add(share);
    openPostPager(activity, list, share.getShareId(), source);
  }

  /**
   * Fetches the share asynchronously. shareSinglePost ignores a null body, so an empty response
   * opens nothing.
   */
  public static void sharePostById(BaseActivity activity, Long shareId, final String source) {
    if (activity == null || shareId == null) {
      return;
    }

    ShotApiService retrofit = RetrofitClient.getRetrofit().create(ShotApiService.class);
    retrofit.getShare(shareId).enqueue(new ResponseCallback<Share>(activity) {
      @Override
      public void onSuccess(Response<Share> response) {
        Share share = response.body();
        shareSinglePost(activity, share, source);
      }
    });
  }

  /**
   * Drops typed (non-NONE) shares and pending shares, finds startID in what is left, and trims the
   * list around it with windowAround. If the start post was filtered out, indexOfPost returns -1
   * and no pager opens. For example, 120 shares starting at index 80 open with posts 55 through
   * 104.
   */
  public static void openPostPager(BaseActivity activity, List<Share> shares, Long startID,
                                   String source) {

    if (activity == null || startID == null) {
      return;
    }

    if (shares != null && shares.size() > 0) {
      shares = filterNonSpecial(shares); // remove special items
    }

    if (shares != null && shares.size() > 0) {
      shares = filterOutHidden(shares); // also filter out hidden items (pending)
    }

    if (shares != null && shares.size() > 0) {
      int index = indexOfPost(shares, startID);
      if (index > -1) {
        shares = windowAround(shares, index);
        if (shares.size() > 0) {
          MediaDetailPager.open(activity, shares, startID, source);
        }
      }
    }
  }

  /**
   * Derives PrefsStore.CODE_125 from the screen area in pixels.
   */
  public static void updateDisplayScale() {
    final int screenHeight = WAApplication.getAppInstance()
        .getResources().getDisplayMetrics().heightPixels;
    final int screenWidth = WAApplication.getAppInstance()
        .getResources().getDisplayMetrics().widthPixels;
    final int size = screenWidth * screenHeight;
    // whole multiples of the base screen area
    final double scale = size / 740160;
    if (size < 740160) {
      PrefsStore.CODE_125 = 125;
    } else {
      PrefsStore.CODE_125 = (int) (120 * Math.sqrt(scale));
    }
  }

  /**
   * When logged out, every profile opens by user id. When logged in, an id equal to the stored
   * user's id opens the user's own profile instead.
   */
  public static void openUserProfile(ItemInfo userProfile, Navigator nv) {
    if (userProfile != null) {
      if (!isLoggedIn(WAApplication.getAppInstance())) {
        ProfileActivity.startWithUserId(nv, userProfile.getId());
      } else if (!userProfile.getId().equals(PrefsStore.getUser(WAApplication.getAppInstance()).getId())) {
        ProfileActivity.startWithUserId(nv, userProfile.getId());
      } else {
        ProfileActivity.startMyProfile(nv);
      }
    }
  }

  /**
   * Resets both sources isLoggedIn consults (session id and stored token) and the cached profile
   * flag, so the next isProfileComplete call reads prefs again.
   */
  public static void clearSession() {
    WAApplication.setSessionId(null);
    WAApplication.setEnabledFlag(null);
    PrefsStore.clearAccessToken(WAApplication.getAppInstance());
  }

  /**
   * Opens nothing when the summary or its POI id is null.
   */
  public static void openPoi(PoiSummary summary, BaseActivity activity) {
    if (summary != null && summary.getPoiId() != null) {
      openPoiTimeline(summary.getPoiId(), activity);
    }
  }

  /**
   * Clears stored settings and the cache; logoutUser calls this after clearing user data.
   */
  public static void resetAppState() {
    PrefsStore.clearSettings(WAApplication.getAppInstance());
    CacheStore.clearCache(WAApplication.getAppInstance());
  }

  /**
   * A title location takes priority over the POI summary; with neither, nothing opens. The share
   * must not be null.
   */
  public static void openPostTarget(Share share, BaseActivity activity) {
    if (share.getTitleLocation() != null) {
      openLocationPoi(share.getTitleLocation(), activity);
    } else if (share.getPoiSummary() != null) {
      openPoi(share.getPoiSummary(), activity);
    }
  }

  /**
   * Session state is cleared first, then stored user data, settings and config, and then sticky
   * events route the UI to the home tab with the following menu.
   */
  public static void logoutUser() {
    clearSession();
    PrefsStore.clearUser(WAApplication.getAppInstance());
    PrefsStore.clearUserProfile(WAApplication.getAppInstance());
    PrefsStore.clearPending(WAApplication.getAppInstance());
    resetAppState();
    ConfigPrefs.clearAll(WAApplication.getAppInstance());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WAProfileHeader.ResetImageEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.HOME));
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeFragment.HomeMenuSelectEvent(HomeFragment.MenuTab.FOLLOWING));
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WAProfileHeader.UserHeaderEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SearchUserFragment.ResetSearchUserEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new DiscoverFragment.ResetSearchPlacesEvent());
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeFragment.ReloadTabsEvent());
    // Glide's clearDiskCache must run off the main thread, hence the separate thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        com.bumptech.glide.Glide.get(WAApplication.getAppInstance()).clearDiskCache();
      }
    }).start();
  }

  /**
   * Opens nothing when the place details or their POI id is null.
   */
  private static void openLocationPoi(PlaceDetails placeDetails, BaseActivity activity) {
    if (placeDetails != null && placeDetails.getPoiId() != null) {
      openPoiTimeline(placeDetails.getPoiId(), activity);
    }
  }

  /**
   * Subtracts amount from the stored total coin while it is positive, e.g. 10.0 minus 3.0 stores
   * 7.0; a total of zero or less is stored as 0.0. Nothing is saved when there is no user or no
   * total.
   */
  public static Double deductBalance(Context context, Double amount) {
    UserProfile userProfile = PrefsStore.getUser(context);
    if (userProfile != null && userProfile.getTotalCoin() != null) {
      Double updatedCoin = userProfile.getTotalCoin() > 0 ? userProfile.getTotalCoin() - amount : 0.0;
      userProfile.setTotalCoin(updatedCoin);
      PrefsStore.saveUser(userProfile, context);
    }
    return 0.0;
  }

  /**
   * Skipped for a null or finishing activity. The transition override makes the new screen slide
   * up while the current one stays.
   */
  public static void openPoiTimeline(Long poiId, BaseActivity activity) {
    if (activity != null && !activity.isFinishing()) {
      TimelineOfPoiActivity.launch(activity, poiId);
      activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }
  }

  /**
   * Returns the first index whose id equals itemId, or -1 for a null list, a null itemId or no
   * match.
   */
  public static int indexOfCategory(List<Comment2> items, Long itemId) {
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).getId() != null && itemId != null) {
          if (items.get(i).getId().equals(itemId)) {
            return i;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Errors are swallowed: onError is empty, so a failed lookup opens nothing.
   */
  public static void loadProfileById(final Navigator navigator, String userId) {
    fetchUserProfile(userId, new UserFetchCallback() {
      @Override
      public void onSuccess(UserProfile userProfile) {
        openUserProfile(userProfile, navigator);
      }

      @Override
      public void onError() {

      }
    });

  }

  /**
   * Returns the index of the first share that has a non-null share id and is not pending. The id
   * argument only has to be non-null. A null list, a null id or no such share gives 0.
   */
  public static int findFirstVisible(List<Share> shares, Long id) {
    if (shares != null) {
      for (int i = 0; i < shares.size(); i++) {
        if (shares.get(i).getShareId() != null && id != null) {
          if (!shares.get(i).isPending()) {
            return i;
          }
        }
      }
      return 0;
    } else {
      return 0;
    }
  }

  public static void openEditProfileNew(BaseActivity nav) {
    EditProfileActivity.launchForResult(nav, true, PrefsStore.EDIT_PROFILE_REQUEST_CODE);
  }

  /**
   * Returns the first index whose share id equals shareId, or -1 for a null list, a null id or no
   * match.
   */
  public static int indexOfPost(List<Share> shares, Long shareId) {
    if (shares != null && shareId != null) {
      for (int i = 0; i < shares.size(); i++) {
        if (shares.get(i).getShareId() != null) {
          if (shares.get(i).getShareId().equals(shareId)) {
            return i;
          }
        }
      }
    }
    return -1;
  }

  /**
   * With an incomplete profile only an alert is shown; otherwise a share link is requested.
   */
  public static void sharePostIfReady(BaseActivity activity, Share share) {
    boolean isProfileCompleted = isProfileComplete();
    if (!isProfileCompleted) {
      activity.getHelper().showAlert(activity.getString(R.string.warning), activity.getString(R.string.string_please_complete_profil),
          activity.getString(R.string.ok));
    } else {
      requestShareLink(activity, share);
    }
  }

  /**
   * Returns the access token, loading it from prefs into WAApplication's session field on first
   * use.
   */
  public static String getCachedUserId() {
    if (WAApplication.getSessionId() == null) {
      WAApplication.setSessionId(PrefsStore.getAccessToken(WAApplication.getAppContext()));
    }
    return WAApplication.getSessionId();
  }

  /**
   * A null or empty url opens nothing.
   */
  public static void openWebView(Navigator navigator, String url, String title) {
    if (url != null && !url.isEmpty()) {
      WebViewActivity.openWithTitle(navigator, url, title);
    }
  }

  /**
   * True only when logged out and the coachmark has been neither shown nor skipped.
   */
  public static boolean isGuestMode() {
    return !isLoggedIn(WAApplication.getAppContext())
        && !AppPrefs.isCoachmarkShowed(WAApplication.getAppContext())
        && !AppPrefs.isCoachmarkSkipped(WAApplication.getAppContext());
  }

  public static void openWallet(Navigator nav) {
    if (isLoggedIn(nav.getContext())) {
      MarketActivity.openSection(nav, MarketActivity.Section.WALLET);
    }
  }

  /**
   * Builds a default-locale currency formatter for the stored rate's code. Currency.getInstance
   * throws for an unknown code, and then both the formatter and the returned rate switch to
   * DEFAULT_RATE, so the pair stays consistent.
   */
  public static androidx.core.util.Pair<NumberFormat, CurrencyRate> getCurrencyFormatter() {
    CurrencyRate rate = loadCurrency();
    NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
    try {
      Currency currency = Currency.getInstance(rate.getCurrencyCode());
      formatter.setCurrency(currency);
    } catch (Exception e) {
      timber.log.Timber.e(e);
      rate = CurrencyRate.DEFAULT_RATE;
      formatter.setCurrency(Currency.getInstance(rate.getCurrencyCode()));
    }
    return new androidx.core.util.Pair<>(formatter, rate);
  }

  /**
   * Returns the shares of otherList whose id appears nowhere in baseList, e.g. base ids {1, 2} and
   * other ids {2, 3} give [3]. When either list is null or baseList is empty, otherList itself is
   * returned unchanged, possibly null.
   */
  public static List<Share> excludeItems(List<Share> baseList, List<Share> otherList) {
    List<Share> safeList = new ArrayList<>();
    if (baseList != null && otherList != null && baseList.size() > 0) {
      for (int i = 0; i < otherList.size(); i++) {
        boolean isInList = false;
        for (int j = 0; j < baseList.size(); j++) {
          if (otherList.get(i).getShareId().equals(baseList.get(j).getShareId())) {
            isInList = true;
          }
        }
        if (!isInList) {
          safeList.add(otherList.get(i));
        }
      }
      otherList = safeList;
    }
    return otherList;
  }

  /**
   * Triggers an app config fetch on every call, then uses the stored rate. It falls back to
   * DEFAULT_RATE when the rate is missing, not successful, or has a null or empty code.
   */
  private static CurrencyRate loadCurrency() {
    initTracker();
    CurrencyRate currencyRate = AppPrefs.getCurrencyLocal(WAApplication.getAppInstance());
    if (currencyRate == null || !currencyRate.getSuccess() ||
        currencyRate.getCurrencyCode() == null || currencyRate.getCurrencyCode().isEmpty()) {
      currencyRate = CurrencyRate.DEFAULT_RATE;
    }
    return currencyRate;
  }

  /**
   * Shows the price of one coin, formatted when clicked, so the tooltip reflects the rate stored
   * at that moment.
   */
  public static void bindPriceClick(View priceView) {
    priceView.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                     CoachMark.showTextTooltip(
                                         priceView.getContext(), priceView,
                                         priceView.getContext().getResources().getString(R.string.shotcoin_price,
                                             formatPrice(1)));
                                   }
                                 }
    );
  }

  /**
   * Removes pending shares from the given list in place and returns the same instance, so the list
   * must support Iterator.remove. filterOutHidden builds a copy instead.
   */
  public static List<Share> removeHidden(List<Share> shares) {
    Iterator<Share> iter = shares.iterator();
    while (iter.hasNext()) {
      Share share = iter.next();
      if (share.isPending()) {
        iter.remove();
      }
    }
    return shares;
  }

  /**
   * Portrait only when width is less than height; square media, a null share or missing media
   * count as landscape.
   */
  public static int getPostKind(Share share) {
    if (share != null && share.getMedia() != null &&
        share.getMedia().getWidth() < share.getMedia().getHeight()) {
      return PrefsStore.POST_KIND_PORTRAIT;
    } else {
      return PrefsStore.POST_KIND_LANDSCAPE;
    }
  }

  /**
   * Returns a new list with pending shares removed; the input is left untouched.
   */
  private static List<Share> filterOutHidden(List<Share> shares) {
    List<Share> safeList = new ArrayList<>();
    for (int i = 0; i < shares.size(); i++) {
      if (!shares.get(i).isPending()) {
        safeList.add(shares.get(i));
      }
    }
    return safeList;
  }

  /**
   * Without geo data, a null poi gives "" and otherwise the formatted name followed by ", ". With
   * geo data, province, state, city and country are appended in that order, each skipped when
   * empty or equal to the POI name; a city is also skipped when it already appears in the address.
   * For example, province Bali, city Denpasar, country Indonesia and POI name Bali give "Denpasar,
   * Indonesia".
   */
  public static String formatAddress(Poi poi) {
    String address = "";
    if (poi == null || poi.getGeoLocation() == null) {
      if (poi != null) address = poi.getFormattedName() + ", ";
      return address;
    }
    // The province and state are added only when they differ from the place name.
    if (poi.getGeoLocation().getProvince() != null &&
        !poi.getGeoLocation().getProvince().isEmpty()
        && !poi.getGeoLocation().getProvince().equals(poi.getGeoLocation().getPoiName())) { //check duplicates
      address = poi.getGeoLocation().getProvince() + ", ";
    }

    if (poi.getGeoLocation().getState() != null &&
        !poi.getGeoLocation().getState().isEmpty()
        && !poi.getGeoLocation().getState().equals(poi.getGeoLocation().getPoiName())) { //check duplicates
      address += poi.getGeoLocation().getState() + ", ";
    }

    if (poi.getGeoLocation().getCity() != null &&
        !poi.getGeoLocation().getCity().isEmpty()
        && !poi.getGeoLocation().getCity().equals(poi.getGeoLocation().getPoiName())
        && !address.contains(poi.getGeoLocation().getCity())) { //check duplicates
      address += poi.getGeoLocation().getCity() + ", ";
    }

    if (poi.getGeoLocation().getCountry() != null &&
        !poi.getGeoLocation().getCountry().isEmpty()
        && !poi.getGeoLocation().getCountry().equals(poi.getGeoLocation().getPoiName())) { //check duplicates
      address += poi.getGeoLocation().getCountry();
    }
    return address;
  }

  /**
   * Keeps non-null shares whose type is null or AdType.NONE, so null entries are dropped too.
   */
  private static List<Share> filterNonSpecial(List<Share> shares) {
    List<Share> safeList = new ArrayList<>();
    for (int i = 0; i < shares.size(); i++) {
      if (shares.get(i) != null &&
          ((shares.get(i).getShareType() == null ||
              shares.get(i).getShareType() == AdType.NONE))) {
        safeList.add(shares.get(i));
      }
    }
    return safeList;
  }

  /**
   * Drops shares whose share id equals authorId, and shares with a null id; a null input gives an
   * empty list.
   */
  public static List<Share> excludeAuthor(long authorId, List<Share> shares) {
    List<Share> filteredShares = new ArrayList<>();
    if (shares != null) {
      for (int i = 0; i < shares.size(); i++) {
        if (shares.get(i).getShareId() != null) {
          if (!shares.get(i).getShareId().equals(authorId)) {
            filteredShares.add(shares.get(i));
          }
        }
      }
    }
    return filteredShares;
  }


  /**
   * Only the title-location branch prefixes "@"; a POI summary name is returned as is, and with
   * neither the result is "".
   */
  public static String getAuthorHandle(Share share) {
    if (share.getTitleLocation() != null) {
      return "@" + share.getTitleLocation().getPrettyName();
    } else {
      if (share.getPoiSummary() != null) {
        return share.getPoiSummary().getPrettyName();
      } else {
        return "";
      }
    }
  }

  /**
   * Lists of up to 50 are returned as the same instance. Longer lists take up to 25 posts before
   * the index, then the start post, then posts after it until 50. For example, index 3 of 120
   * gives posts 0 to 49, and index 118 gives 93 to 119 (27 posts). Posts with a null share id are
   * skipped, except the start post.
   */
  private static List<Share> windowAround(List<Share> shares, int index) {
    List<Share> safeList = new ArrayList<>();

    if (shares.size() <= WA_MAX_ITEMS) {
      return shares;
    }

    for (int i = index - (int) (WA_MAX_ITEMS / 2); i < index; i++) {
      if (i >= 0 && i < shares.size()) {
        if (shares.get(i).getShareId() != null) {
          safeList.add(shares.get(i));
        }
      }
    }
    safeList.add(shares.get(index));
    for (int i = index + 1; i < shares.size(); i++) {
      if (safeList.size() >= WA_MAX_ITEMS) {
        break;
      }
      if (shares.get(i).getShareId() != null) {
        safeList.add(shares.get(i));
      }
    }
    return safeList;
  }

  /**
   * Drops nodes whose code key exactly matches one of the four listed keys (case-sensitive); a
   * null input gives an empty list.
   */
  public static List<HelpNode> excludeDefaultAlbums(List<HelpNode> helpNodes) {
    List<HelpNode> filteredList = new ArrayList<>();
    List<String> excludedList = new ArrayList<>();

    excludedList.add("Earthpix");
    excludedList.add("VLog");
    excludedList.add("Selfie");
    excludedList.add("Lifeshot");


    if (helpNodes != null) {
      for (int i = 0; i < helpNodes.size(); i++) {
        boolean isExcluded = false;
        for (int j = 0; j < excludedList.size(); j++) {
          if (helpNodes.get(i).getCodeKey().equals(excludedList.get(j))) {
            isExcluded = true;
          }
        }
        if (!isExcluded) {
          filteredList.add(helpNodes.get(i));
        }
      }

    }
    return filteredList;
  }

  /**
   * Returns a new list; shares without media are dropped, and a null input gives an empty list.
   */
  public static List<Share> filterByPolarity(List<Share> shares, int polarity) {
    List<Share> filterList = new ArrayList<>();
    if (shares != null) {
      for (int i = 0; i < shares.size(); i++) {
        // Square media counts as landscape, as in getPostKind. Any other polarity value returns an empty list.
        if (PrefsStore.POST_KIND_LANDSCAPE == polarity) {
          if (shares.get(i).getMedia() != null) {
            if (shares.get(i).getMedia().getWidth() >= shares.get(i).getMedia().getHeight()) {
              filterList.add(shares.get(i));
            }
          }
        } else if (PrefsStore.POST_KIND_PORTRAIT == polarity) {
          if (shares.get(i).getMedia() != null) {
            if (shares.get(i).getMedia().getHeight() > shares.get(i).getMedia().getWidth()) {
              filterList.add(shares.get(i));
            }
          }
        }
      }
    }
    return filterList;
  }

  /**
   * Writes the token to both the in-memory session and prefs, the two places isLoggedIn reads.
   */
  private static void saveUserId(String accessToken) {
    WAApplication.setSessionId(accessToken);
    PrefsStore.saveAccessToken(accessToken, WAApplication.getAppInstance());
  }


  /**
   * Converts coins to currency with the rate's shotCoinEqual before formatting, e.g. 2 coins at
   * 0.5 give 1.0, which a US-locale USD formatter prints as "$1.00".
   */
  public static String formatPrice(double price) {
    androidx.core.util.Pair<NumberFormat, CurrencyRate> data = getCurrencyFormatter();
    price = price * data.second.getShotCoinEqual();
    return data.first.format(price);
  }

  /**
   * Counts completed tasks other than TASK_ID_SECOND and sets that count as TASK_ID_SECOND's
   * progress, clamping it and marking the task completed once it reaches its target. For example,
   * three completed tasks against a target of 3 complete it. A null or empty list writes nothing,
   * leaving the stored list as it was.
   */
  public static void saveTasks(List<Task2> tasks) {
    if (tasks != null) {
      if (tasks.size() > 0) {
        int sum = 0;
        for (int i = 0; i < tasks.size(); i++) {
          if (tasks.get(i).getTaskStatus() != null) {
            if (tasks.get(i).getTaskStatus().equals(StatusConstants.COMPLETED_STATUS)) {
              if (!tasks.get(i).getTaskType().equals(SharedEvents.TASK_ID_SECOND)) {
                sum += 1;
              }
            }

          }
        }
        for (int i = 0; i < tasks.size(); i++) {
          if (tasks.get(i).getTaskType().equals(SharedEvents.TASK_ID_SECOND)) {
            tasks.get(i).setProgress(sum);
            if (tasks.get(i).getProgress() >= tasks.get(i).getTarget()) {
              tasks.get(i).setProgress(tasks.get(i).getTarget());
              logTaskCompletion(tasks, i);
              tasks.get(i).setTaskStatus(StatusConstants.COMPLETED_STATUS);
            }
          }
        }
        PrefsStore.saveUserTasks(AppUtils.createGson().toJson(tasks), WAApplication.getAppContext());

      }
    }
  }

  /**
   * Loads the shot config from prefs into WAApplication's session store on first use and returns
   * the cached value afterwards.
   */
  public static StorageConfig getCachedSettings() {
    if (WAApplication.getSessionStore() == null) {
      WAApplication.setSessionStore(PrefsStore.getShotConfig(WAApplication.getAppInstance()));
    }
    return WAApplication.getSessionStore();
  }

  public static void saveCurrency(CurrencyRate currencyRate) {
    AppPrefs.setCurrencyLocal(currencyRate, WAApplication.getAppInstance());
  }


  /**
   * 0.0 when no user is stored or the total coin is null.
   */
  public static Double getBalance(Context context) {
    Double balance= 0.0;
    UserProfile userProfile = PrefsStore.getUser(context);
    if (userProfile != null && userProfile.getTotalCoin() != null) {
      balance= userProfile.getTotalCoin();
    }
    return balance;
  }


  /**
   * The text is set once at bind time, but the tooltip reads the balance again on each click and
   * shows it converted to currency.
   */
  public static void bindBalanceViews(final BaseActivity activity,
                                      LinearLayout balanceHolder,
                                      TextView taskTitleView,
                                      final TextView tasksBalanceView,
                                      ImageView shopIcon,
                                      ImageView settingsIcon,
                                      String title) {
    taskTitleView.setText(title);
    tasksBalanceView.setText(AppUtils.formatDecimal(getBalance(activity)));
    balanceHolder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String price=    formatPrice(getBalance(activity));
        CoachMark.showTextTooltip(tasksBalanceView.getContext(), tasksBalanceView, price);
      }
    });
    shopIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MarketActivity.openShopAround(activity);
      }
    });

    settingsIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SettingsActivity.launch(activity);
      }
    });
  }

  /**
   * Sums the coin prizes of completed tasks only; a null list gives 0.
   */
  public static int sumTaskRewards(List<Task2> remoteTasks) {
    int total = 0;
    if (remoteTasks != null) {
      for (int i = 0; i < remoteTasks.size(); i++) {
        boolean isCompleted = remoteTasks.get(i).getTaskStatus() != null &&
            remoteTasks.get(i).getTaskStatus().equals(StatusConstants.COMPLETED_STATUS);
        if (isCompleted) {
          total += remoteTasks.get(i).getCoinPrize();
        }
      }
    }
    return total;
  }


  /**
   * v1 is visible only for mods. A rank below 6 shows vl with the rank and v3 and hides v2. A null
   * rank, or a rank of 6 or more, shows only v2. For example, rank 3 shows "3"; rank 7 shows v2.
   */
  public static void bindLevelBadge(ImageView v1,
                                    ImageView v2,
                                    ImageView v3,
                                    TextView vl,
                                    UserProfile userProfile) {
    if (userProfile == null) {
      return;
    }
    if (userProfile.isShotMod()) {
      v1.setVisibility(View.VISIBLE);
    } else {
      v1.setVisibility(View.GONE);
    }
    if (userProfile.getRank() != null && userProfile.getRank() < 6) {
      vl.setText(userProfile.getRank().toString());
      v2.setVisibility(View.GONE);
      vl.setVisibility(View.VISIBLE);
      v3.setVisibility(View.VISIBLE);

    } else {
      v2.setVisibility(View.VISIBLE);
      vl.setText(String.valueOf(userProfile.getRank()));
      vl.setVisibility(View.GONE);
      v3.setVisibility(View.GONE);
    }
  }

  /**
   * Sends userId as a UsernameRequest. A body with a user calls onSuccess; an empty body, a server
   * error or a network error calls onError. Both error hooks are overridden without calling super,
   * so no message is shown.
   */
  public static void fetchUserProfile(String userId, final UserFetchCallback callback) {
    ShotApiService retrofit = RetrofitClient.getRetrofit().create(ShotApiService.class);
    retrofit.setUsername(new UsernameRequest(userId)).enqueue(new ResponseCallback<UserSummary>(null) {
      @Override
      protected void onSuccess(Response<UserSummary> response) {
        super.onSuccess(response);
        UserSummary userSummary = response.body();
        if (userSummary != null && userSummary.getUser() != null) {
          callback.onSuccess(userSummary.getUser());
        } else {
          callback.onError();
        }
      }

      @Override
      protected void showError(String errorMessage, String title) {
        callback.onError();
      }

      @Override
      protected void handleNetworkError(Throwable t) {
        callback.onError();
      }
    });
  }

  /**
   * Joins firstname and lastname with a space. When that is blank it falls back to the username,
   * and a null profile gives "".
   */
  public static String getDisplayName(UserProfile profile) {
    String fullName = "";
    if (profile != null) {
      if (profile.getFirstname() != null && !profile.getFirstname().isEmpty()) {
        fullName = profile.getFirstname();
      }
      if (profile.getLastname() != null && !profile.getLastname().isEmpty()) {
        fullName += " ";
        fullName += profile.getLastname();
      }
      if (fullName.trim().isEmpty() && profile.getUsername() != null) {
        fullName = profile.getUsername();
      }
    }
    return fullName;
  }

  /**
   * Opens the system share chooser with the url followed by a fixed hashtag; a null url does
   * nothing.
   */
  public static void shareUrl(Context context, String url) {
    if (url != null) {
      Intent share = new Intent(Intent.ACTION_SEND);
      share.setType("text/plain");
      share.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
      share.putExtra(Intent.EXTRA_TEXT, url + " #sampleapp");
      context.startActivity(Intent.createChooser(share, context.getString(R.string.title_share_intent)));
    }

  }

  /**
   * The progress indicator is shown before the request and hidden on every outcome before the
   * default error handling runs.
   */
  private static void requestShareLink(final BaseActivity activity, final Share share) {
    activity.getHelper().showProgress(activity.getString(R.string.preparing));
    ShotApiService retrofit = RetrofitClient.getRetrofit().create(ShotApiService.class);
    retrofit.prepareSocialShare(share.getShareId()).enqueue(new ResponseCallback<String>(activity) {
      @Override
      public void onSuccess(Response<String> response) {
        activity.getHelper().hideProgress();
        String socialLink = response.body();
        shareUrl(activity, socialLink);
      }

      @Override
      protected void showError(String errorMessage, String title) {
        activity.getHelper().hideProgress();
        super.showError(errorMessage, title);
      }

      @Override
      protected void handleNetworkError(Throwable t) {
        activity.getHelper().hideProgress();
        super.handleNetworkError(t);
      }
    });
  }

  /**
   * Adds amount to the stored wow value, or stores amount when wow is null; nothing happens when
   * no user is stored.
   */
  public static void addBalance(Context context, Double amount) {
    UserProfile userProfile = PrefsStore.getUser(context);
    if (userProfile != null) {
      Double updatedCoin;
      if (userProfile.getWow() != null) {
        updatedCoin = userProfile.getWow() + amount;
      } else {
        updatedCoin = amount;
      }
      userProfile.setWow(updatedCoin);
      PrefsStore.saveUser(userProfile, context);
    }
  }


  /**
   * The balance is read once at bind time, and each click formats that captured value. Clicks go
   * to balanceClickView when given, otherwise to balanceView. A null balanceView skips binding,
   * but requestSync still triggers refreshUserStats.
   */
  public static void bindBalanceClick(final Context context, final TextView balanceView,
                                      final LinearLayout balanceClickView, final TextView tasksBalanceView,
                                      boolean requestSync) {
    if (balanceView != null) {
      final Double balance = getBalance(context);
      balanceView.setText(AppUtils.formatDecimal(balance));
      if (balanceClickView != null) {
        balanceClickView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String price=    formatPrice(balance);
            CoachMark.showTextTooltip(balanceView.getContext(), balanceView, price);
          }
        });
      } else {
        balanceView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String price=    formatPrice(balance);
            CoachMark.showTextTooltip(balanceView.getContext(), balanceView, price);
          }
        });
      }
    }

    if (requestSync) {
      ApiRequests.refreshUserStats(context, balanceView, tasksBalanceView);
    }
  }

  /**
   * True only for a non-empty stored list in which every entry is completed; null entries count as
   * unfinished, and an empty or missing list gives false.
   */
  public static boolean areAllTasksDone() {
    List<Task2> tasks = PrefsStore.getSaveUserTasks(WAApplication.getAppInstance());
    int finishedTasks = 0;
    if (tasks != null) {
      if (tasks.size() > 0) {
        for (int i = 0; i < tasks.size(); i++) {
          Task2 task = tasks.get(i);
          if (task != null && StatusConstants.COMPLETED_STATUS.equals(task.getTaskStatus())) {
            finishedTasks++;
          }
        }
        if (finishedTasks >= tasks.size()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Binds the balance with no separate click view and always requests a stats refresh.
   */
  public static void bindBalanceView(BaseActivity activity, TextView balanceView) {
    bindBalanceClick(activity, balanceView, null, null, true);
  }

  /**
   * Checks the in-memory session first and falls back to the stored token without copying it into
   * memory.
   */
  public static boolean isLoggedIn(Context context) {
    boolean isLoggedIn = WAApplication.getSessionId() != null;
    if (isLoggedIn) {
      return true;
    }
    return PrefsStore.getAccessToken(context) != null;
  }

  /**
   * fetchUserProfile reports each outcome of a lookup through one of these methods.
   */
  public interface UserFetchCallback {
    void onSuccess(UserProfile userProfile);

    void onError();
  }
}
