/*
 * Handles a click on the boost item of a shot menu by closing the menu dialog and asking the user
 * to confirm the boost. It passes itself to BoostShotConfirmListener, which reads the activity and
 * share from these fields.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import co.welmevia.app.R;

import app.model2.Share;
import app.ui.base.BaseActivity;

final class BoostShotClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final BaseActivity activity;
    final Share share;

    BoostShotClickListener(AlertDialog dialog, BaseActivity activity, Share share) {
        this.dialog = dialog;
        this.activity = activity;
        this.share = share;
    }

    @Override
    public void onClick(View v) {
        // The menu closes first so the confirmation does not sit over it.
        dialog.dismiss();
        activity.getHelper().showOptionAlert(DialogManager.boostShot,
                activity.getString(R.string.boost_shot_title),
                activity.getString(R.string.boost_shot_message),
                activity.getString(R.string.boost),
                activity.getString(R.string.cancel),
                true,
                new BoostShotConfirmListener(this));
    }
}
