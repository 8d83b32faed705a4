package co.welmevia.app;

import android.text.Editable;

import java.util.TimerTask;

/**
 * Runs on the Timer's background thread. It hands the search to the UI thread because
 * searchLocations updates views.
 */
class SearchDebounceTask extends TimerTask {
    final LocationSearchWatcher watcher;
    final Editable text;
    SearchDebounceTask(LocationSearchWatcher watcher, Editable text){
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public void run() {
        if (this.watcher.dialog.getActivity() != null) { // skip when no longer attached to an activity
            this.watcher.dialog.getActivity().runOnUiThread(new SearchRunnable(this));

        }
    }
};
