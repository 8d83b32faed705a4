/*
 * Runs on the Timer's background thread and passes the search to the main thread through
 * SearchRunnable, since the dialog's views may only be touched there.
 */
package co.welmevia.app;

import android.app.Activity;
import android.text.Editable;

import java.util.TimerTask;

class SearchDebounceTask extends TimerTask {
    final LocationSearchWatcher watcher;
    final Editable text;
    SearchDebounceTask(LocationSearchWatcher watcher, Editable text){
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public void run() {
        Activity activity = this.watcher.dialog.getActivity();
        if (activity != null) { // skip when no longer attached to an activity
            activity.runOnUiThread(new SearchRunnable(this));

        }
    }
};
