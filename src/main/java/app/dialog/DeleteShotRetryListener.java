/*
 * Accepting the server's warning deletes the share through ShotMenu.hideShot and, without waiting
 * for that result, broadcasts its id through ShareReceiver.
 */
package app.dialog;

import app.actions.ShareReceiver;

class DeleteShotRetryListener implements ChoiceListener {
    final DeleteShotCallback callback;

    DeleteShotRetryListener(DeleteShotCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onContinue() {
        ShotMenu.hideShot(callback.activity, callback.share, callback.listener);
        ShareReceiver.sendShareIdBroadcast(callback.activity, callback.share.getShareId());
    }

    @Override
    public void onCancel() {
    }
}
