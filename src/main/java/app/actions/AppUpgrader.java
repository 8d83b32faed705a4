package app.actions;

import co.welmevia.application.WAApplication;

import app.util.MediaManager;
import app.util.PrefsStore;
import app.util.prefs.AppPrefs;
import app.util.prefs.ConfigPrefs;

/*
 * Runs upgrades on app.
 */
public class AppUpgrader {

    /**
     * Runs only when the stored version is below 304. The new version is stored first, so a later
     * step that throws is not repeated on the next launch.
     */
    public static void runUpgrades() {
        int currentVersion = AppPrefs.getVersionCode(WAApplication.getAppInstance());
        // Steps nest by the old version. Upgrading from 262 runs the 263, 269 and 296 steps. The
        // language config expiry runs on every upgrade below 304.
        if(currentVersion < 304) {
            AppPrefs.setVersionCode(WAApplication.getAppInstance());

            // Reset any current state
            AppActions.resetAppState();

            // Make sure the pending list can still be parsed, clear it otherwise
            try {
                // The result is unused. Any parse exception logs the raw JSON and clears the list.
                PrefsStore.getPending(WAApplication.getAppInstance()); //ensure json is parsable
            }catch(Exception ex) {
                timber.log.Timber.i("Pending list corrupted.");
                timber.log.Timber.e(ex);
                EventLogger.logEventWithData("PendingCorrupted", PrefsStore.getPendingJson(WAApplication.getAppInstance()));
                PrefsStore.clearPending(WAApplication.getAppInstance());
            }

            // re-fetch old data
            if(currentVersion < 263) {
                OfflineSync.syncUnsent();
                OfflineSync.syncSaved();
            }

            if(currentVersion < 269) {
                // Remove incomplete media items
                MediaManager.removeIncompleteItems();
            }

            if(currentVersion < 296) {

                // Expire shot config cache
                ConfigPrefs.expireShotConfigs(WAApplication.getAppInstance());

                // Fetch the user info again and save it
                ApiRequests.fetchUserInfo();
            }
            // Expire the language config cache
            ConfigPrefs.expireLanguageConfigs(WAApplication.getAppInstance());

        }
    }
}
