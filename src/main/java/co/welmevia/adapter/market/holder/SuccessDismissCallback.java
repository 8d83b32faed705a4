/*
 * Runs when the payout success alert closes. Unless the method is null or WOW, it offers to notify
 * friends and reuses the payout's request.
 */
package co.welmevia.adapter.market.holder;

import app.market.model.PaymentMethod;
import app.dialog.DismissListener;

class SuccessDismissCallback implements DismissListener {

    final PayoutResponseCallback payoutCallback;

    SuccessDismissCallback(PayoutResponseCallback payoutCallback) {
        this.payoutCallback = payoutCallback;
    }


    @Override
    public void dismiss() {
        PayoutResponseCallback responseCallback = payoutCallback;
        if (responseCallback.method != null && responseCallback.method != PaymentMethod.WOW) {
            responseCallback.holder.notifyFriends(responseCallback.request);
        }
    }


}
