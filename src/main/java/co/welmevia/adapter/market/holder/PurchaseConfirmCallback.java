/*
 * Answers the yes-or-no dialog for a WOW purchase. Continue requests the payout for the order with
 * no address, code or user data. Cancel dismisses the validation dialog.
 */
package co.welmevia.adapter.market.holder;

import app.market.model.OrderResponse;
import app.dialog.ChoiceListener;

class PurchaseConfirmCallback implements ChoiceListener {

    final OrderResponse order;

    final PurchaseResponseCallback purchaseCallback;

    PurchaseConfirmCallback(PurchaseResponseCallback purchaseCallback, OrderResponse order) {
        this.purchaseCallback = purchaseCallback;
        this.order = order;
    }

    @Override
    public void onCancel() {
        purchaseCallback.holder.getActivity().getHelper().dismissValidation();
    }

    @Override
    public void onContinue() {
        purchaseCallback.holder.requestPayout(purchaseCallback.item, order.getOrderNo(), null, null, purchaseCallback.method, null);
    }

}
