/*
 * Answers the final yes-or-no for a purchase made through the code dialog. Continue requests the
 * payout with the entered text as the validation code and no address or user data. Cancel
 * dismisses the validation dialog.
 */
package co.welmevia.adapter.market.holder;

import app.dialog.ChoiceListener;

class WowPurchaseConfirmCallback implements ChoiceListener {


    final WowAddressCallback wowCallback;
    final String text;

    WowPurchaseConfirmCallback(WowAddressCallback wowCallback, String text) {
        this.wowCallback = wowCallback;
        this.text = text;
    }

    @Override
    public void onCancel() {
        wowCallback.purchaseCallback.holder.getActivity().getHelper().dismissValidation();
    }

    @Override
    public void onContinue() {
        PurchaseResponseCallback purchaseCallback = wowCallback.purchaseCallback;
        purchaseCallback.holder.requestPayout(purchaseCallback.item, wowCallback.order.getOrderNo(), null, text, purchaseCallback.method, null);
    }
}
