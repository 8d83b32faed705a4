package app.actions;

import co.welmevia.app.CameraShotActivity;
import co.welmevia.app.ChallengesDetailActivity;
import co.welmevia.app.HomeFragment;
import co.welmevia.app.WelmeVia;
import co.welmevia.application.WAApplication;

import app.challenge.Challenge;
import app.challenge.ChallengeStatus;
import app.dialog.ChallengeRulesDialog;
import app.dialog.ChoiceListener;
import app.ui.base.Navigator;
import app.util.prefs.AppPrefs;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
 * Manages global challenge actions.
 * This class also handles local actions like opening the camera shot when a challenge is running etc., opening the challenge to
 * view the results if it has ended, views the pinned challenges to keep them up to date when viewing your challenges.
 */
public class ChallengeManager {

    /**
     * An in-memory copy of the pinned template ids. It is null until it is loaded or changed, and
     * isJoined is false while it is null.
     */
    private static List<Integer> joinedChallengeIds;

    public static boolean isJoined(Challenge c) {
        // Membership is by template id, not challenge id.
        return joinedChallengeIds != null && joinedChallengeIds.contains(c.getTemplateId());
    }

    public static void startShotForChallenge(final Navigator navigator, final Challenge challenge) {
        runChallengeAction(navigator, challenge, new ChoiceListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onContinue() {
                CameraShotActivity.launchWithChallenge(navigator, challenge);
            }
        });
    }

    /**
     * The rules dialog decides whether the listener's onContinue or onCancel runs.
     */
    public static void runChallengeAction(final Navigator navigator, final Challenge challenge, final ChoiceListener listener) {
        final ChallengeRulesDialog challengeRulesDialog = new ChallengeRulesDialog(navigator, challenge);
        challengeRulesDialog.showRules(listener);
    }

    /**
     * Reloads the pinned ids from prefs, replacing the in-memory list. Nothing is reported for an
     * empty list or a failed request.
     */
    public static void loadJoinedChallenges(ChallengeItemCallback callback) {
        // load pinned challenges
        joinedChallengeIds = AppPrefs.getPinnedChallenges(WAApplication.getAppInstance());

        // get list of challenges online
        ApiRequests.loadChallenges(new ApiRequests.ChallengeListCallback() {
            @Override
            public void onChallengesLoaded(List<Challenge> challengeList) {
                if (challengeList != null && !challengeList.isEmpty()) {

                    // add pinned challenges into the list
                    for (Challenge c : challengeList) {
                        // The list is read again when the answer arrives. With no pinned list at
                        // all, every challenge is reported.
                        if(joinedChallengeIds == null) {
                            callback.onChallengeFound(c);
                            continue;
                        }
                        if (joinedChallengeIds.contains(c.getTemplateId())) {
                            callback.onChallengeFound(c);
                        }
                    }
                }
            }
        });
    }

    public static void openChallenge(final Navigator navigator, Challenge challenge) {
        // Both ids are required, and without them nothing opens.
        if(challenge != null && challenge.getTemplateId() != null && challenge.getChallengeId() != null) {
            if (challenge.getStatus() == ChallengeStatus.COMPLETED) {
                // open activity to view winning shots
                ChallengesDetailActivity.start(navigator, challenge);
            } else {
                // open the challenge on the home tab
                EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.HOME));
                EventBus.getDefault().postSticky(new HomeFragment.ChallengeMenuEvent(challenge));
            }
        }
    }

    /**
     * The stored pin list is rewritten from memory. It keeps earlier pins only if they were loaded
     * first. A duplicate id is not added twice.
     */
    public static void joinChallenge(Challenge c) {
        if(joinedChallengeIds == null) {
            joinedChallengeIds = new ArrayList<>();
        }
        if(!joinedChallengeIds.contains(c.getTemplateId())) {
            joinedChallengeIds.add(c.getTemplateId());
        }
        AppPrefs.setPinnedChallenges(joinedChallengeIds, WAApplication.getAppInstance());
    }

    public static void leaveChallenge(Challenge c) {
        if(joinedChallengeIds == null) {
            joinedChallengeIds = new ArrayList<>();
        }
        // getTemplateId is boxed, since it is null-checked and added to a List<Integer>. So this
        // removes by value, not by index.
        joinedChallengeIds.remove(c.getTemplateId());
        AppPrefs.setPinnedChallenges(joinedChallengeIds, WAApplication.getAppInstance());
    }

    public interface ChallengeItemCallback {
        void onChallengeFound(Challenge challenge);
    }
}
