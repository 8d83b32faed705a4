/*
 * Handles the crypto address form shown once a purchase order has been created for the ETH method.
 * Empty fields only show a toast. The first full confirm sets the holder's doubleCheckShown flag
 * and shows a warning. A later confirm hands the address to EthAddressValidator with an
 * EthAddressConfirmCallback, which requests the payout when the address is valid. Cancel dismisses
 * the validation dialog.
 */
package co.welmevia.adapter.market.holder;

import co.welmevia.app.R;

import app.market.model.OrderResponse;
import app.dialog.InputListener;
import app.core.wallet.EthAddressValidator;

class EthAddressCallback implements InputListener {

    final PurchaseResponseCallback purchaseCallback;
    final OrderResponse order;

    EthAddressCallback(PurchaseResponseCallback purchaseCallback, OrderResponse order) {
        this.purchaseCallback = purchaseCallback;

        this.order = order;

    }


    @Override
    public void onCancel() {
        purchaseCallback.holder.getActivity().getHelper().dismissValidation();
    }

    @Override
    public void onConfirm(String ethAddress, String validationCode) {
        // The address and the code are both required, and either one empty stops the flow here.
        if (ethAddress.isEmpty() || validationCode.isEmpty()) {
            purchaseCallback.holder.getActivity().getHelper().showLongToast(purchaseCallback.holder.getActivity().getString(R.string.err_empty_field));
            return;
        }


        // The first confirmation only asks the user to double-check the address
        if (purchaseCallback.holder.doubleCheckShown) {
            // The flag sits on the shared holder rather than on this callback, so it outlives this
            // form.
            EthAddressValidator.validate(purchaseCallback.holder.getActivity(), ethAddress,
                    new EthAddressConfirmCallback(this,  ethAddress, validationCode));
        } else {
            purchaseCallback.holder.doubleCheckShown = true;
            purchaseCallback.holder.getActivity().getHelper().showCancelableAlert(purchaseCallback.holder.getActivity().getString(R.string.warning), purchaseCallback.holder.getActivity().getString(R.string.double_check_wallet_address_msg), purchaseCallback.holder.getActivity().getString(R.string.ok));
        }


    }
}
