/*
 * Runs the in-app rating flow as a chain of dialogs. showRatingPrompt asks whether the user enjoys
 * the app and logs the answer. A no leads to an offer to open the feedback screen, and a yes leads
 * to an offer to open the app's store page. shouldShowRatingPrompt decides whether to start the
 * chain by comparing the user's current rank with the rank saved on the previous call, and it
 * saves the current rank each time it gets past its first check.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.model3.UserProfile;
import app.ui.base.BaseActivity;
import app.util.PrefsStore;
import app.util.prefs.ConfigPrefs;

import co.welmevia.analytics.Analytics;
import co.welmevia.app.FeedbackActivity;
import co.welmevia.app.R;

public class AppRatingPrompt {
    public static void showRatingPrompt(BaseActivity activity) {
        // Each answer is logged through Analytics.enjoyingApp before the follow-up dialog opens,
        // so users who then decline are counted too.
        activity.getHelper().showRateAppDialog(DialogManager.enjoyApp, "", activity.getString(R.string.enjoy_app_message), activity.getString(R.string.enjoy_app_yes), activity.getString(R.string.enjoy_app_no), false, new ChoiceListener() {
            @Override
            public void onCancel() {
                Analytics.enjoyingApp(false);
                showFeedbackPrompt(activity);
            }

            @Override
            public void onContinue() {
                Analytics.enjoyingApp(true);
                showRateAppPrompt(activity);
            }
        });
    }

    /**
     * Reuses the enjoyApp dialog key, and declining does nothing further.
     */
    private static void showFeedbackPrompt(BaseActivity activity) {
        activity.getHelper().showRateAppDialog(DialogManager.enjoyApp, "", activity.getString(R.string.feedback_app_message), activity.getString(R.string.feedback_app_yes), activity.getString(R.string.feedback_app_no), false, new ChoiceListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onContinue() {
                FeedbackActivity.launch(activity);
            }
        });
    }

    private static void showRateAppPrompt(BaseActivity activity) {
        activity.getHelper().showRateAppDialog(DialogManager.rateApp, "", activity.getString(R.string.rate_app_message), activity.getString(R.string.rate_app_yes), activity.getString(R.string.rate_app_no), false, new ChoiceListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onContinue() {
                Analytics.rateApp();
                // Accepting records the enjoyApp dialog as dismissed and closes the alert before
                // leaving for the store.
                ConfigPrefs.setDialogDismissed(Boolean.TRUE, activity, DialogManager.enjoyApp);
                activity.getHelper().dismissAlert();
                final String appPackageName = activity.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

                // The store page opens without staying in history and as a separate document task;
                // the web fallback below gets none of these flags.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market scheme, the same package id is opened as a
                    // Play Store web page instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));

                }
            }
        });
    }

    // returns true if we should show "Enjoying app?" dialog
    public static boolean shouldShowRatingPrompt(Context context) {
        // A false from isDialogShown ends the check early, before the saved rank is touched.
        if (!ConfigPrefs.isDialogShown(context, DialogManager.enjoyApp))
            return false;

        UserProfile up = PrefsStore.getUser(context);
        // A missing profile or rank counts as 0, which never reaches the threshold of 3.
        int realRank = 0;
        if (up != null && up.getRank() != null)
            realRank = up.getRank();

        boolean shouldShow = false;
        int prevRank = ConfigPrefs.getUserRank(context);
        // Example: saved 2 and current 3 gives true; saved 3 and current 3 gives false, and so
        // does a current rank of 2.
        if (realRank >= 3 && prevRank < realRank)
            shouldShow = true;

        // The rank is saved whether or not the prompt shows, so each rise to a new rank of 3 or
        // more triggers it once.
        ConfigPrefs.setUserRank(realRank, context);

        return shouldShow;
    }
}
