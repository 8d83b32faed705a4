/*
 * Handles a click on the delete item of a shot menu by closing the menu and asking the user to
 * confirm. It passes itself to DeleteShotConfirmListener so that the activity, share and
 * completion listener go along.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import co.welmevia.app.R;

import app.model2.Share;
import app.ui.base.BaseActivity;

final class DeleteShotClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final BaseActivity activity;
    final Share share;
    /**
     * Completion listener, handed on to the server callback once the user confirms.
     */
    final ShotMenu.ShotActionListener listener;

    DeleteShotClickListener(AlertDialog dialog, BaseActivity activity, Share share, ShotMenu.ShotActionListener listener) {
        this.dialog = dialog;
        this.activity = activity;
        this.share = share;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.getHelper().showOptionAlert(DialogManager.deleteShot,
                activity.getString(R.string.delete_shot),
                activity.getString(R.string.delete_share_ask),
                activity.getString(R.string.yes),
                activity.getString(R.string.no),
                true,
                new DeleteShotConfirmListener(this));
    }
}
