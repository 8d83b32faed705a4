/*
 * Static helpers that each make a ShotApiService from the shared Retrofit client, enqueue one
 * asynchronous call and handle the result in a ResponseCallback subclass. Results go to
 * preferences, caches, the event bus, TextViews or one of the small callback interfaces declared
 * at the end. Most helpers pass null to the ResponseCallback constructor. fetchSettings,
 * submitChallengeEntry and unblockUser pass their activity or navigator instead. The only shared
 * state is refreshingAppConfig, which keeps fetchAppConfig from having two currency requests in
 * flight. refreshUserStats can start loadShotCodes when the user's rank has changed on the server.
 */
package app.actions;

import android.content.Context;
import android.widget.TextView;

import co.welmevia.app.BlockedUserListActivity;
import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.AccessStatus;
import app.model4.CurrencyRate;
import app.model4.PermissionType;
import app.challenge.Challenge;
import app.model.notification.NotificationKeyword;
import app.model.permission.PermissionRecord;
import app.market.model.GeoSearchRequest;
import app.model.shot.AdsVisibility;
import app.shot.HelpNode;
import app.storage.StorageConfig;
import app.task.TaskUser;
import app.model.text.MessageRequest;
import app.upload.UploadSession;
import app.upload.UploadType;
import app.model.LoginResponse;
import app.model2.GeoPoint;
import app.model3.DeviceRegistration;
import app.model3.DeviceType;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.AppUtils;
import app.util.CacheStore;
import app.util.PrefsStore;
import app.util.prefs.AppPrefs;
import app.util.prefs.ConfigPrefs;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ApiRequests {

    /**
     * In-flight guard for fetchAppConfig. It is set just before the currency call is enqueued and
     * cleared by each of its three outcome handlers (success, server error, network failure). It
     * is a plain static with no synchronization.
     */
    private static boolean refreshingAppConfig;

    /**
     * Sends a fan score adjustment for the user and only logs on success. Errors fall through to
     * ResponseCallback's default handling, because no error handlers are overridden here.
     */
    public static void addFanScore (final Long userId, Integer score){
        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Void> call = service.adjustFanScore(userId,score);

        call.enqueue(new ResponseCallback<Void>(null) {
            @Override
            public void onSuccess(Response<Void> response) {
                timber.log.Timber.d("successsfanscore");
            }
        });
    }

    /**
     * Does nothing unless logged in. It unregisters this device's push token, then logs the user
     * out whatever the outcome: success, server error or network failure. Only on success, and
     * only when a non-null login is given, is that login applied afterwards. So on the failure
     * paths the user stays logged out.
     */
    public static void syncProfile(Context context, BaseActivity activity, LoginResponse login) {
        if(!AppActions.isLoggedIn(context)) {
            return;
        }

        // Built the same way as in syncPushToken from the stored device token, but it goes to the
        // unregister endpoint.
        DeviceRegistration dr = new DeviceRegistration(DeviceType.ANDROID, PrefsStore.getDeviceToken(context));

        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Void> call = service.unregisterDeviceToken(dr);
        call.enqueue(new ResponseCallback<Void>(null) {
            @Override
            protected void showError(String code, String message) {
                AppActions.logoutUser();
            }

            @Override
            public void onSuccess(Response<Void> response) {
                // logoutUser runs before onLoginSuccess, so the new login is applied after the old
                // session has been cleared.
                AppActions.logoutUser();
                if(login != null) {
                    AppActions.onLoginSuccess(activity, login);
                }
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                AppActions.logoutUser();
            }
        });
    }

    /**
     * The callback runs only on success. Server and network errors are swallowed, so a caller
     * waiting on onChallengesLoaded gets nothing on failure.
     */
    public static void loadChallenges(ChallengeListCallback callback) {
        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<List<Challenge>> call = service.getAllActiveChallenges();
        call.enqueue(new ResponseCallback<List<Challenge>>(null) {
            @Override
            protected void onSuccess(Response<List<Challenge>> response) {
                super.onSuccess(response);
                // The body is passed on as is and may be null, so the callback must allow for a
                // null list.
                List<Challenge> challenges = response.body();
                callback.onChallengesLoaded(challenges);
            }

            @Override
            protected void showError(String code, String message) {
                // do nothing;
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                // do nothing;
            }
        });
    }

    /**
     * Each of the three outcomes calls callback.onLoaded exactly once. On success it passes the
     * server body. On a server or network error it passes a default-constructed AdsVisibility, so
     * callers receive an object even when the request fails.
     */
    public static void fetchPromoConfig(PromoConfigCallback callback) {

        // The current geocoordinate
        GeoPoint point = PrefsStore.getLocation(WAApplication.getAppInstance());
        // When no location is stored, a default GeoPoint is sent, so the request still goes out
        // rather than being skipped.
        if (point == null) {
            point = new GeoPoint();
        }

        // The search request object for the server
        GeoSearchRequest sr = new GeoSearchRequest();
        sr.setGeoCoordinate(point);
        sr.setIds(null);

        // make the request
        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<AdsVisibility> call = service.getAdsProperties(sr);
        call.enqueue(new ResponseCallback<AdsVisibility>(null) {
            @Override
            protected void showError(String code, String message) {
                callback.onLoaded(new AdsVisibility());
            }

            @Override
            protected void onSuccess(Response<AdsVisibility> response) {
                callback.onLoaded(response.body());
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                callback.onLoaded(new AdsVisibility());
            }
        });
    }

    public static void fetchSettings(BaseActivity activity) {
        ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Map<String, String>> call = api.getSettings();
        call.enqueue(new ResponseCallback<Map<String, String>>(activity) {
            @Override
            public void onSuccess(Response<Map<String, String>> response) {
                // The settings map is serialized back to JSON with Gson and stored as a single
                // preference string. Errors get the base handling with this activity.
                PrefsStore.saveSettings(AppUtils.createGson().toJson(response.body()), activity);
            }
        });
    }

    /**
     * The callback runs only on success. Errors use the default ResponseCallback handling and
     * never reach the caller.
     */
    public static void fetchChallenge(final Long challengeId, ChallengeResultCallback callback) {
        ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Challenge> call = api.getChallenge(challengeId);
        call.enqueue(new ResponseCallback<Challenge>(null) {
            @Override
            public void onSuccess(Response<Challenge> response) {
                Challenge challenge = response.body();
                callback.onChallengeLoaded(challenge);
            }
        });
    }

    public static void fetchAppConfig(final Context context) {

        // A currency refresh is needed only when the local check has expired or no currency is
        // stored yet. Otherwise the method is a no-op.
        if(ConfigPrefs.isCurrencyLocalCheckExpired(context) || AppPrefs.getCurrencyLocal(context) == null) {
             // A request is already in flight, so this call returns instead of issuing a
             // duplicate.
             if(refreshingAppConfig) {
                 return;
             }
            refreshingAppConfig = true;
            ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);
            Call<CurrencyRate> call = api.getCurrency(AppUtils.getCurrencyCode2());
            call.enqueue(new ResponseCallback<CurrencyRate>(null) {

                @Override
                protected void showError(String code, String message) {
                    super.showError(code, message);
                    refreshingAppConfig = false;
                }

                @Override
                public void onSuccess(Response<CurrencyRate> response) {
                    // Only success clears the check expiry. On the error paths just the flag is
                    // reset, so the expiry condition above can still hold and the next call
                    // retries.
                    AppActions.saveCurrency(response.body());
                    refreshingAppConfig = false;
                    ConfigPrefs.clearCurrencyLocalCheckExpiry(context);
                }

                @Override
                protected void handleNetworkError(Throwable t) {
                    super.handleNetworkError(t);
                    refreshingAppConfig = false;
                }
            });
        }
    }

    /**
     * Asks the server for an upload session for the given type. A server error passes the server
     * message to onError. A network error passes the throwable's localized message, which can be
     * null.
     */
    public static void submitReport(UploadType uploadType, ReportCallback callback) {
        final ShotApiService shotApi = RetrofitClient.getRetrofit().create(ShotApiService.class);

        Call<UploadSession> call = shotApi.getGcsInfo(uploadType);
        call.enqueue(new ResponseCallback<UploadSession>(null) {
            @Override
            protected void showError(String code, String message) {
                callback.onError(message);
            }

            @Override
            public void onSuccess(Response<UploadSession> response) {
                UploadSession data = response.body();
                callback.onSuccess(data);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                callback.onError(t.getLocalizedMessage());
            }
        });
    }

    public static void fetchUserInfo() {
        ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<UserSummary> call = api.getProfile();
        call.enqueue(new ResponseCallback<UserSummary>(null) {

            @Override
            protected void showError(String code, String message) {
                // do nothing
            }

            @Override
            public void onSuccess(Response<UserSummary> response) {
                UserSummary result = response.body();
                // The whole summary is stored as JSON, and its user is also stored on its own,
                // giving two stored copies of the user. refreshUserStats keeps both in step.
                PrefsStore.saveUserProfile(AppUtils.createGson().toJson(result), WAApplication.getAppInstance());
                PrefsStore.saveUser(result.getUser(), WAApplication.getAppInstance());
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                // do nothing
            }
        });
    }

    /**
     * Stores the storage config as JSON with the given context, then clears the shot-config expiry
     * through the application instance. Both error overrides only delegate to the base class.
     */
    public static void fetchSettingsInfo(final Context context) {
        ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<StorageConfig> call = api.getGcsConfig();
        call.enqueue(new ResponseCallback<StorageConfig>(null) {

            @Override
            protected void showError(String code, String message) {
                super.showError(code, message);
            }

            @Override
            public void onSuccess(Response<StorageConfig> response) {
                PrefsStore.saveShotConfig(AppUtils.createGson().toJson(response.body()), context);
                ConfigPrefs.clearShotConfigsExpiry(WAApplication.getAppInstance());
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
            }
        });
    }

    /**
     * Merges server-side coins, wow, mod flag and rank into the stored user and optionally updates
     * two views. Nothing happens unless the user is logged in, and nothing is written if no user
     * is stored locally.
     */
    public static void refreshUserStats(final Context context, final TextView coinView, final TextView priceView) {
        if(!AppActions.isLoggedIn(context)) {
            return;
        }

        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<TaskUser> call = service.getTotalCoin();
        call.enqueue(new ResponseCallback<TaskUser>(null) {
            @Override
            public void onSuccess(Response<TaskUser> response) {
                TaskUser result = response.body();
                Double totalCoin = result.getUser().getTotalCoin();
                Double wow = result.getUser().getWow();
                UserProfile user = PrefsStore.getUser(context);

                if(user != null) {
                    user.setTotalCoin(totalCoin);
                    user.setWow(wow);
                    user.setShotMod(response.body().getUser().isShotMod());

                    // The comparison must come before setRank below, because comparing afterwards
                    // would always find the ranks equal. For example, a stored rank of 2 and a
                    // server rank of 3 trigger a reload of the shot codes.
                    if(!user.getRank().equals(response.body().getUser().getRank())) {
                        // load shot codes
                        ApiRequests.loadShotCodes(WAApplication.getAppContext());
                    }
                    user.setRank(response.body().getUser().getRank());

                    // Either view may be null, and only the non-null ones are updated. The price
                    // text is formatted from the server's coin total.
                    if(coinView != null) {
                        coinView.setText(AppUtils.formatDecimal(user.getTotalCoin()));
                    }
                    if(priceView != null) {
                        String currency = AppActions.formatPrice(totalCoin);
                        priceView.setText(currency);
                    }
                    
                    // The merged user is saved on its own and then copied into the stored summary,
                    // if one exists, so the two stored copies agree.
                    PrefsStore.saveUser(user, context);

                    // to update userprofile as well
                    UserSummary userSummary = PrefsStore.getUserProfile(WAApplication.getAppContext());
                    if (userSummary != null) {
                        userSummary.setUser(user);
                        PrefsStore.saveUserProfile(AppUtils.createGson().toJson(userSummary), WAApplication.getAppContext());
                    }


                }
            }
        });
    }

    /**
     * requireLogin decides whether to continue. After a login response arrives, a dialog naming
     * the returned user is shown and the markers are refreshed with that login. Errors get the
     * base handling only.
     */
    public static void checkAccountSwitch(BaseActivity activity) {
        if(!AppActions.requireLogin(activity)) {
            return; // user must be logged in
        }

        ShotApiService botApi = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<LoginResponse> call = botApi.getBotAccessToken();
        call.enqueue(new ResponseCallback<LoginResponse>(null) {
            @Override
            protected void onSuccess(Response<LoginResponse> response) {
                super.onSuccess(response);
                final LoginResponse login = response.body();
                activity.getHelper().showDialog(activity.getString(R.string.switch_account),
                        activity.getString(R.string.switch_account_body, login.getUser().getUsername()),
                        activity.getString(R.string.ok));
                AppActions.refreshMarkersWith(activity, login);
            }
        });
    }

    public static void fetchTopics() {
        ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<List<NotificationKeyword>> call = api.getNotificationKeywords();
        call.enqueue(new ResponseCallback<List<NotificationKeyword>>(null) {

            @Override
            public void onSuccess(Response<List<NotificationKeyword>> response) {
                // The keywords are saved and their expiry cleared only on success, so a failed
                // fetch leaves the expiry state as it was.
                PrefsStore.saveNotificationKeywords(response.body(), WAApplication.getAppInstance());
                ConfigPrefs.clearNotificationKeywordsExpiry(WAApplication.getAppInstance());
            }
        });
    }

    /*
     * Loads the codes from the back end
     */
    public static void loadShotCodes(final Context context) {

        // Only load if the user is logged in.
        if (!AppActions.isLoggedIn(context)) {
            return;
        }

        final ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        // Codes are requested in the current language code. On success they are cached as JSON.
        // Failures are only logged, and the cache is not written.
        Call<List<HelpNode>> call = api.getShotCodes(AppUtils.getLanguageCode());
        call.enqueue(new ResponseCallback<List<HelpNode>>(null) {
            @Override
            protected void showError(String code, String message) {
                timber.log.Timber.e("ShotCodes api load fail "+code);
            }

            @Override
            public void onSuccess(Response<List<HelpNode>> response) {
                List<HelpNode> treeItems = response.body();
                CacheStore.saveShotCodeList(AppUtils.createGson().toJson(treeItems), context);
                timber.log.Timber.i("ShotCodes api loaded "+treeItems.toString());
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                timber.log.Timber.e("ShotCodes api load fail "+t.getLocalizedMessage());
            }
        });
    }

    /**
     * Builds a permission record from the type and status. The user id is attached only when
     * someone is logged in, and is read from the stored user. The record is then sent through
     * sendReport.
     */
    public static void reportShot(BaseActivity act, PermissionType pt, AccessStatus as) {

        PermissionRecord pr = new PermissionRecord();
        pr.setPermissionType(pt);
        pr.setStatus(as);
        if(AppActions.isLoggedIn(WAApplication.getAppContext())) {
            pr.setUserId(PrefsStore.getUser(WAApplication.getAppContext()).getId());
        }
        sendReport(act, pr);
    }

    /**
     * Fire-and-forget: the success handler is empty, and errors get the base ResponseCallback
     * handling with a null argument.
     */
    public static void sendReport(BaseActivity act, PermissionRecord report) {
        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Void> call = service.setPermission(report);

        call.enqueue(new ResponseCallback<Void>(null) {
            @Override
            protected void onSuccess(Response<Void> response) {

            }
        });
    }

    public static void submitChallengeEntry(final Navigator navigator, Long id, final ActionCallback callback, MessageRequest msg) {

        ShotApiService shotApiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Void> call;
        call = shotApiService.sendGift(id, msg);

        // Success posts the app state events before notifying the callback. A server error passes
        // the server message. A network error reports the no_connection string, but only while the
        // navigator is still active, so otherwise the callback never hears back.
        call.enqueue(new ResponseCallback<Void>(navigator) {
            @Override
            protected void showError(String code, String message) {
                callback.onError(message);
            }

            @Override
            protected void onSuccess(Response<Void> response) {
                super.onSuccess(response);
                AppActions.postStateEvents();
                callback.onSuccess();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                if (navigator.isActive()) {
                    callback.onError(navigator.getResources().getString(R.string.no_connection));
                }
            }
        });
    }

    public static void syncPushToken(Context context) {

        // Skips the call when no token is stored or it has already been sent. The sent flag is set
        // only on success, so a failed registration is retried on the next call.
        if(PrefsStore.getDeviceToken(context) == null || ConfigPrefs.isDeviceTokenSent(context)) {
            return;
        }

        DeviceRegistration dr = new DeviceRegistration(DeviceType.ANDROID, PrefsStore.getDeviceToken(context));

        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Void> call = service.registerDeviceToken(dr);
        call.enqueue(new ResponseCallback<Void>(null) {
            @Override
            public void onSuccess(Response<Void> response) {
                ConfigPrefs.setDeviceTokenSent(true, context);
            }
        });
    }

    public static void unblockUser(BaseActivity activity, Long id) {
        if(!AppActions.requireLogin(activity)) {
            return;
        }
        ShotApiService shotApiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Void> call = shotApiService.unblockUser(id);
        // On success a BlockedUserEvent is posted on the default EventBus for whatever listens for
        // blocked-user changes. Errors get the base handling with this activity.
        call.enqueue(new ResponseCallback<Void>(activity) {
            @Override
            protected void onSuccess(Response<Void> response) {
                // post event
                EventBus.getDefault().post(new BlockedUserListActivity.BlockedUserEvent());
            }
        });
    }

    public interface ChallengeListCallback {
        void onChallengesLoaded(List<Challenge> challengeList);
    }

    /**
     * onError may receive null when a network error has no localized message.
     */
    public interface ReportCallback {
        void onError(String errorMessage);
        void onSuccess(UploadSession session);
    }

    public interface ActionCallback {
        void onError(String errorMessage);
        void onSuccess();
    }

    public interface PromoConfigCallback {
        void onLoaded(AdsVisibility v);
    }

    public interface ChallengeResultCallback {
        void onChallengeLoaded(Challenge challenge);
    }
}
