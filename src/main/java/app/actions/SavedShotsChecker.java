/*
 * Scans the user's saved shot media in the background at most once an hour. It drops items older
 * than seven days and counts those in their last day. If either count is non-zero, it posts a
 * sticky EventBus event with both counts. alertSavedShots then shows the matching warning dialogs
 * after a 20-second delay, chaining the second dialog off the first when both apply.
 */
package app.actions;

import android.os.AsyncTask;

import co.welmevia.app.R;
import co.welmevia.app.WelmeVia;
import co.welmevia.application.WAApplication;

import app.dialog.DialogManager;
import app.dialog.DismissListener;
import app.model2.ShareMedia;
import app.ui.base.BaseActivity;
import app.util.BackgroundRunner;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class SavedShotsChecker {
    /**
     * Kept in memory only. It starts at 0, so the first check after process start always runs.
     */
    private static long lastCheckTime;

    public static void alertSavedShots(BaseActivity host, int countOlderThan7Days, int countToExpireIn1Day) {
        timber.log.Timber.d("alertSavedShotsMessage older:" + countOlderThan7Days + " expire:" + countToExpireIn1Day);
        // The dialogs are posted 20000 ms later under the "checkSavedShots" tag, and host must
        // still be usable then.
        BackgroundRunner.runDelayed("checkSavedShots",new Runnable() {
            @Override
            public void run() {
                // When both counts are positive, the expiry warning opens only after the
                // older-shots dialog is dismissed, so the two never overlap.
                if (countOlderThan7Days > 0 && countToExpireIn1Day > 0) {
                    host.getHelper().showAlertWithSwitchAndCallback(DialogManager.olderShots, host.getString(R.string.warning),
                            host.getString(R.string.older_shots_messages, countOlderThan7Days + ""),
                            host.getString(R.string.ok), new DismissListener() {
                                @Override
                                public void dismiss() {
                                    host.getHelper().showAlertWithSwitch(DialogManager.expireShots, host.getString(R.string.warning),
                                            host.getString(R.string.expire_shots_messages, countToExpireIn1Day + ""), host.getString(R.string.ok));
                                }
                            });
                } else if (countOlderThan7Days > 0) {
                    host.getHelper().showAlertWithSwitch(DialogManager.olderShots, host.getString(R.string.warning),
                            host.getString(R.string.older_shots_messages, countOlderThan7Days + ""),
                            host.getString(R.string.ok));
                } else if (countToExpireIn1Day > 0) {
                    host.getHelper().showAlertWithSwitch(DialogManager.expireShots, host.getString(R.string.warning),
                            host.getString(R.string.expire_shots_messages, countToExpireIn1Day + ""), host.getString(R.string.ok));
                }
            }
        }, 20000);
    }

    public static void checkSavedShots() {
        timber.log.Timber.d("checkSavedShots");
        if (AppActions.isLoggedIn(WAApplication.getAppInstance())) {
            // One hour is 3,600,000 ms. The timestamp is updated before the async work starts, so
            // a second call within the hour skips even while the first scan is still running.
            if (System.currentTimeMillis() - lastCheckTime > 60 * 60 * 1000) {
                lastCheckTime = System.currentTimeMillis();
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        processSavedShots();
                    }
                });
            }
        }
    }

    private static void processSavedShots() {
        //load saved by user
        List<ShareMedia> shareMedias = PrefsStore.getSavedShotMedias(WAApplication.getAppInstance());
        int total = shareMedias.size();
        int countOlderThan7Days = 0;
        int countToExpireIn1Day = 0;
        if (!shareMedias.isEmpty()) {
            List<ShareMedia> newShareMedias = new ArrayList<>();
            for (ShareMedia item: shareMedias) {
                // now() is recomputed for each item. An item 8 days old counts as older and is
                // dropped. One 6.5 days old counts as expiring and is kept. One 3 days old is kept
                // silently.
                if (item.getMediaDate().isBefore(org.threeten.bp.OffsetDateTime.now().minusDays(7))) {
                    countOlderThan7Days++;
                } else if (item.getMediaDate().isBefore(org.threeten.bp.OffsetDateTime.now().minusDays(6))) {
                    countToExpireIn1Day++;
                    newShareMedias.add(item);
                } else {
                    newShareMedias.add(item);
                }
            }
            // The list is rewritten only when something was dropped; expiring items alone do not
            // trigger a save.
            if (countOlderThan7Days > 0) {
                PrefsStore.saveSavedShotMedias(newShareMedias, WAApplication.getAppInstance());
            }
            if (countOlderThan7Days > 0 || countToExpireIn1Day > 0) {
                // Sticky, so a subscriber registered after the scan still receives the latest
                // counts.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WelmeVia.AlertSavedShotsEvent(countOlderThan7Days, countToExpireIn1Day));
            }

        }
        timber.log.Timber.i("checkSavedShotsAction older:" + countOlderThan7Days + " expire:" + countToExpireIn1Day + " total:" + total);
    }
}
