/*
 * Debounces typing in LocationSearchDialog's search field. Each non-empty change cancels the
 * dialog's pending timer and schedules a SearchDebounceTask 500 ms later, so only the last edit in
 * a burst runs a search. Clearing the field cancels any pending task and searches with an empty
 * query right away.
 */
package co.welmevia.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Timer;

class LocationSearchWatcher implements TextWatcher {
    final LocationSearchDialog dialog;

    LocationSearchWatcher(LocationSearchDialog dialog){
        this.dialog = dialog;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable query) {
        if (query.length() > 0) {
            this.dialog.clearButton.setVisibility(View.VISIBLE);
            if (this.dialog.searchTimer != null) {
                this.dialog.searchTimer.cancel();
                this.dialog.searchTimer = null;
            }
            // A fresh Timer for each edit, because a cancelled Timer cannot schedule again.
            this.dialog.searchTimer = new Timer();
            this.dialog.searchTimer.schedule(new SearchDebounceTask(this, query),
                    500);
        } else {
            this.dialog.clearButton.setVisibility(View.INVISIBLE);
            if (this.dialog.searchTimer != null) {
                this.dialog.searchTimer.cancel();
                this.dialog.searchTimer = null;
            }
            this.dialog.searchLocations("");
        }
    }
}
