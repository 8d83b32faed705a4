/*
 * Receives the address validation result in the ETH payout flow. An invalid address shows a
 * warning alert and the flow stops. A valid one calls requestPayout on the holder with the order
 * number, the address and the validation code, and leaves the user-data argument null.
 */
package co.welmevia.adapter.market.holder;

import co.welmevia.app.R;

import app.core.wallet.EthAddressValidator;

class EthAddressConfirmCallback implements EthAddressValidator.ValidationListener {

    final EthAddressCallback ethCallback;
    final String ethAddress;
    final String validationCode;

    EthAddressConfirmCallback(EthAddressCallback ethCallback, String ethAddress, String validationCode) {

        this.ethCallback = ethCallback;
        this.ethAddress = ethAddress;
        this.validationCode = validationCode;
    }

    @Override
    public void onInvalid() {
        ethCallback.purchaseCallback.holder.getActivity().getHelper().showCancelableAlert(ethCallback.purchaseCallback.holder.getActivity().getString(R.string.warning), ethCallback.purchaseCallback.holder.getActivity().getString(R.string.invalid_ethereum_address), ethCallback.purchaseCallback.holder.getActivity().getString(R.string.ok));
    }

    @Override
    public void onValid() {
        PurchaseResponseCallback purchaseCallback = ethCallback.purchaseCallback;
        // Item and method come through the purchase callback, and the order comes from the address
        // callback.
        purchaseCallback.holder.requestPayout(purchaseCallback.item, ethCallback.order.getOrderNo(), ethAddress, validationCode, purchaseCallback.method, null);

    }
}
