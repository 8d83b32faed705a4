/*
 * Runs the attestation, mock location and app version checks for an activity and reports their
 * results. All three share one CheckListener. Each failure shows a warning dialog and passes its
 * message to the callback. Each pass raises a counter, and onAllDone fires when the counter
 * reaches the number of checks. A failed check never counts, so one failure means onAllDone never
 * fires.
 */
package app.fileid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import co.welmevia.app.R;

import app.dialog.DismissListener;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class IntegrityChecker {
    private List<CheckTask> checks;
    private BaseActivity activity;
    private ChecksCallback listener;
    /**
     * Counts passes only. It is never reset, so an instance supports one round. A second runChecks
     * would push the count past checks.size(), and onAllDone would not fire again.
     */
    private AtomicInteger completedCount = new AtomicInteger(0);

    public IntegrityChecker(BaseActivity activity, ChecksCallback listener) {
        this.activity = activity;
        this.listener = listener;

        CheckListener checkListener = new CheckListener() {
            @Override
            public void onCheckFailed(CheckKind kind, String message) {
                showFailure(kind, message);
                if (listener != null) listener.onResult(message);
            }

            @Override
            public void onCheckPassed() {
                onCheckDone();
            }
        };

        // The checks start in this order, but their results arrive asynchronously and in any
        // order.
        checks = new ArrayList<>();
        checks.add(new AttestationCheck(checkListener));
        checks.add(new MockLocationCheck(checkListener));
        checks.add(new AppVersionCheck(checkListener));
    }

    private void showFailure(CheckKind kind, String message) {
        activity.getHelper().showAlertDialog(activity.getString(R.string.warning),
                message,
                activity.getString(R.string.ok),
                new DismissListener() {
                    @Override
                    public void dismiss() {
                        // BLACKLIST closes the activity, APP_VERSION opens this app's store page
                        // and closes it, and GOOGLE_PLAY_SERVICE opens the Play services page.
                        // Other kinds, such as ATTESTATION, only dismiss the dialog.
                        if (CheckKind.BLACKLIST == kind)
                            activity.finish();
                        else if (CheckKind.APP_VERSION == kind) {
                            openStore("co.welmevia.app");
                            activity.finish();
                        } else if (CheckKind.GOOGLE_PLAY_SERVICE == kind) {
                            openStore("com.google.android.gms");
                        }
                    }
                });
    }

    // Notifies the callback once every check has passed
    private void onCheckDone() {
        completedCount.addAndGet(1);
        // Example with three checks: the third pass makes the count 3, which equals the size and
        // fires onAllDone.
        if (completedCount.get() == checks.size()) {
            if (listener != null)
                listener.onAllDone();
        }
    }

    private void openStore(String applicationPackageName) {
        try {
            // When no app handles the market scheme, the same page is opened as a web URL.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationPackageName)));
        }
    }


    /**
     * Each run() is called on the calling thread. Some checks report a pass from inside run()
     * itself, so the callback can fire before this loop ends.
     */
    public void runChecks() {
        for (CheckTask checkTask : checks) {
            checkTask.run();
        }
    }

    /**
     * onResult gets each failure message, and onAllDone is called once, after every check has
     * passed.
     */
    public interface ChecksCallback {
        public void onResult(String message);

        public void onAllDone();
    }
}
