/*
 * On confirmation, starts the server pre-delete check through ShotMenu.deleteShot with the click
 * listener's data; cancel does nothing.
 */
package app.dialog;

class DeleteShotConfirmListener implements ChoiceListener {
    final DeleteShotClickListener clickListener;

    DeleteShotConfirmListener(DeleteShotClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onContinue() {
        ShotMenu.deleteShot(clickListener.activity, clickListener.share, clickListener.listener);
    }

    @Override
    public void onCancel() {
    }
}
