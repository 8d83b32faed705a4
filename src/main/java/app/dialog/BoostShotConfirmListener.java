/*
 * On confirmation, sends the boost request for the share held by the click listener; cancel does
 * nothing.
 */
package app.dialog;

import app.actions.BoostRequests;

class BoostShotConfirmListener implements ChoiceListener {
    final BoostShotClickListener clickListener;

    BoostShotConfirmListener(BoostShotClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onContinue() {
        BoostRequests.boostPost(clickListener.activity, clickListener.share.getShareId());
    }

    @Override
    public void onCancel() {
    }
}
