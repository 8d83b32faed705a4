/*
 * Turns an incoming Intent into navigation inside the app, from three sources: Firebase dynamic
 * links, direct hierarchical deep links and push notification extras. handleIntent is the entry
 * point. It always starts resolving a dynamic link, then handles the Intent data as a URL or,
 * failing that, routes on the notification type extra. Links are matched by markers in the URL
 * text to open a shot, a share, a password reset or a profile, and while logged out they can store
 * an inviter id in ConfigPrefs. The callback's onFinished is invoked only on some notification
 * paths: an unknown type, TASK_COMPLETED, unlisted types, or a fromNotif flag without a type.
 */
package co.welmevia.app.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.app.ChangePinActivity;
import co.welmevia.app.ChatActivity;
import co.welmevia.app.CommentsActivity;
import co.welmevia.app.EditProfileActivity;
import co.welmevia.app.ForgotPasswordActivity;
import co.welmevia.app.ProfileActivity;
import co.welmevia.app.TimelineOfPoiActivity;
import co.welmevia.application.WAApplication;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import retrofit2.Response;

import app.actions.ActionRouter;
import app.actions.AppActions;
import app.api.RetrofitClient;
import app.api.ResponseCallback;
import app.api.ShotApiService;
import app.model.NotificationEvent;
import app.model2.Share;
import app.model3.UserProfile;
import app.ui.base.BaseActivity;
import app.util.prefs.ConfigPrefs;

public class DeepLinkHandler {

    /**
     * Serves both as the context for navigation and as the owner of the API callbacks.
     */
    private BaseActivity activity;
    private NavigationCallback listener;
    private ShotApiService api;

    public interface NavigationCallback {
        void onFinished();
    }

    public DeepLinkHandler(BaseActivity activity, NavigationCallback callback) {
        this.activity = activity;
        this.listener = callback;
        // Builds the API service once per handler, for share and shot lookups by hash.
        api = RetrofitClient.getRetrofit().create(ShotApiService.class);
    }

    /**
     * Clears the stored inviter id that getSessionKey reads and openWebLink writes.
     */
    public static void initPreferences() {
        /**
         * Delete inviter id from the preferencs
         */
        ConfigPrefs.clearInviterId(WAApplication.getAppInstance());
    }

    /**
     * Reads a numeric id stored as a string extra and returns null when the key is missing, blank
     * or not a number; e.g. " 42 " gives 42 after trimming, and "abc" gives null with the error
     * logged.
     */
    private Long parseLongExtra(Bundle intent, String key) {
        String value = intent.getString(key);
        if (value != null && !value.isEmpty()) {
            try {
                return Long.valueOf(value.trim());
            } catch (Exception e) {
                timber.log.Timber.i("Convert Error : " + key);
                timber.log.Timber.e(e);
            }
        }
        return null;
    }

    private static String extractAfter(String text, String after) {
        if (text != null && !text.isEmpty() && text.contains(after)) {
            return text.substring(text.lastIndexOf(after) + after.length());
        }
        return null;
    }

    private void openShareByCode(String code) {
        final String analyticsId = "2336762";
        // Looks the share up by its hash and opens its detail only when the request succeeds.
        api.getShareByHash(code).enqueue(new ResponseCallback<Share>(activity) {
            @Override
            public void onSuccess(Response<Share> response) {
                Share share = response.body();
                openShareDetail(share, analyticsId);
            }
        });
    }

    private void openShotById(String code) {
        final String analyticsId = "2336762";
        // Same as openShareByCode, but resolves the hash through the shot endpoint.
        api.getShotByHash(code).enqueue(new ResponseCallback<Share>(activity) {
            @Override
            public void onSuccess(Response<Share> response) {
                Share share = response.body();
                openShareDetail(share, analyticsId);
            }
        });
    }

    public static String getSessionKey() {
        // Returns the inviter id that openWebLink stores.
        return ConfigPrefs.getInviterId(WAApplication.getAppInstance());
    }


    private void resolveDynamicLink(final Intent intent) {

        // Runs asynchronously, so its result can arrive after handleIntent has already acted on
        // the same Intent.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                // A link that is found goes through the same matching as direct
                                // deep links.
                                handleLink(deepLink.toString());
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failures are only logged; navigation is not affected.
                        timber.log.Timber.e("getDynamicLink:onFailure", e);
                    }
                });
    }


    private void handleLink(String uri) {
        timber.log.Timber.i("Open Share in App " + uri);

        String shotHash = extractAfter(uri, "shot-");
        String resetPass = Uri.parse(uri).getQueryParameter("resetpass");
        if (resetPass != null) {
            Bundle extras = new Bundle();
            extras.putString("resetpass", resetPass);
            activity.navigateWithExtras(ForgotPasswordActivity.class, extras);
        } else if (shotHash != null) {
            openShotById(shotHash);
        } else {
            String shareHash = extractAfter(uri, "share-");
            if (shareHash != null) {
                openShareByCode(shareHash);
            } else {
                String inviterId = extractAfter(uri, "signup/");
                if (inviterId != null) {
                    openWebLink(inviterId);
                } else {
                    String userHash = extractAfter(uri, "/");
                    if (userHash != null) {
                        // A logged in user opens the profile; otherwise the profile is fetched
                        // only to save its invite id, and errors are ignored.
                        if (AppActions.isLoggedIn(activity)) {
                            openInApp(userHash);
                        } else {
                            AppActions.fetchUserProfile(userHash, new AppActions.UserFetchCallback() {
                                @Override
                                public void onSuccess(UserProfile user) {
                                    openWebLink(user.getInviteId());
                                }

                                @Override
                                public void onError() {
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private void openShareDetail(Share share, String analyticsId) {
        AppActions.shareSinglePost(activity, share, analyticsId);
    }

    private void openInApp(String code) {
        AppActions.loadProfileById(activity, code);
    }

    private static void openWebLink(String code) {
        // The inviter id is stored only while no user is logged in.
        if (!AppActions.isLoggedIn(WAApplication.getAppInstance())) {
            ConfigPrefs.setInviterId(code, WAApplication.getAppInstance());
        }
    }

    /**
     * Entry point
     *
     * @param intent
     */
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Uri uri = intent.getData();

        // Started before the checks below, so it runs for every Intent, with or without data.
        resolveDynamicLink(intent);

        // Hierarchical data such as http(s) URLs is treated as a deep link, and the extras are
        // then not examined.
        if (uri != null && uri.isHierarchical()) { //deep links
            handleLink(intent.getDataString());
        } else if (extras != null) {

            if (extras.getString("type") != null) {
                timber.log.Timber.i("HandleNotification Type:" + extras.getString("type"));
                // A type string that is not a NotificationEvent makes valueOf throw; the handler
                // then logs it, reports finished and stops.
                try {
                    NotificationEvent.valueOf(extras.getString("type"));
                } catch (Exception e) {
                    timber.log.Timber.e(e);
                    listener.onFinished();
                    return;
                }
                switch (NotificationEvent.valueOf(extras.getString("type"))) {
                    case FRIENDREQUEST:
                    case FRIENDACCEPTED:
                    case SM_REPORT_USER:
                        // Open profile with extras.getString("userid");
                        Analytics.navigate(ViewName.PushNotification, ViewName.UserProfile);
                        // A missing or non-numeric userid is passed on as null.
                        ProfileActivity.startWithUserId(activity, parseLongExtra(extras, "userid"));
                        break;
                    case NEWMESSAGE:
                        // Open chat with extras.getString("userid") and extras.getString("chatid")
                        Analytics.navigate(ViewName.PushNotification, ViewName.ChatDetail);
                        Long userId = parseLongExtra(extras, "userid");
                        Long chatId = parseLongExtra(extras, "chatid");
                        ChatActivity.startFromNotification(activity, userId, chatId, Boolean.TRUE);
                        break;
                    case SHARECOMMENTED:
                    case COMMENTCOMMENTED:
                        Analytics.navigate(ViewName.PushNotification, ViewName.CommentList);
                        //open Comment with extras.getString("shareid");
                        CommentsActivity.launchWithShareId(activity, parseLongExtra(extras, "shareid"), "7876899");
                        break;
                    case SHAREINTERACTED:
                    case SHAREFORWARDED:
                    case NEWSHOT:
                    case SHOT_WOWED:
                    case JUST_MADE:
                        Analytics.navigate(ViewName.PushNotification, ViewName.MediaDetail);
                        //open share with extras.getString("shareid");
                        AppActions.sharePostById(activity, parseLongExtra(extras, "shareid"), "7876899");
                        break;
                    case POIFORWARDED:
                        Analytics.navigate(ViewName.PushNotification, ViewName.PoiTimelineTop);
                        //Open Poi timeline with extras.getString("poiid");
                        TimelineOfPoiActivity.launch(activity, parseLongExtra(extras, "poiid"));
                        break;
                    case SET_BIRTHDAY:
                        EditProfileActivity.launch(activity);
                        break;

                    case CHALLENGE_ENTERED:
                        Analytics.navigate(ViewName.PushNotification, ViewName.ChallengesDetail);
                        //Open challenge detail
                        Long id = parseLongExtra(extras, "challenge_id");
                        // Without a valid challenge_id nothing is opened.
                        if (id != null) {
                            AppActions.openMediaDetail(activity, id);
                        }
                        break;
                    case SET_PIN:
                        ChangePinActivity.start(activity);
                        break;
                    case INVITEEREGISTERED:
                    case REGISTREDTHINVITATION:
                    case INVITEEADDEDPROFILEPHOTO:
                    case INVITEECOMPLETEDPROFILE:
                    case INVITEEREACHEDLEVEL2: {
                        Analytics.navigate(ViewName.PushNotification, ViewName.UserProfile);
                        Long selectedUserId = parseLongExtra(extras, "inviteeid");
                        ProfileActivity.startWithUserId(activity, selectedUserId);
                        break;
                    }
                    case TASK_COMPLETED: {
                        // Refreshes the current task, then reports finished.
                        ActionRouter.refreshCurrentTask(activity);
                        listener.onFinished();
                        break;
                    }
                    // Types that exist in NotificationEvent but are not handled here open nothing
                    // and report finished.
                    default: {
                        listener.onFinished();
                        break;
                    }
                }
            } else if (extras.getBoolean("fromNotif", false)) {
                listener.onFinished();
            }
        }
    }

}
