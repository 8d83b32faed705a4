/*
 * Handles the PayPal address form for the PAYPAL payout. Both fields must be non-empty. The first
 * full confirm sets the holder's doubleCheckShown flag and shows a warning. A later confirm checks
 * the address against Android's email pattern, then either requests the payout or shows an
 * invalid-address alert. The text and date callbacks do nothing here.
 */
package co.welmevia.adapter.market.holder;

import android.util.Patterns;

import co.welmevia.app.R;

import app.market.model.OrderResponse;
import app.dialog.FormListener;

import org.threeten.bp.OffsetDateTime;

class PaypalAddressCallback implements FormListener {

    final PurchaseResponseCallback purchaseCallback;
    final OrderResponse order;

    PaypalAddressCallback(PurchaseResponseCallback purchaseCallback, OrderResponse order) {
        this.purchaseCallback = purchaseCallback;
        this.order = order;
    }

    @Override
    public void onCancel() {
        purchaseCallback.holder.getActivity().getHelper().dismissValidation();
    }

    @Override
    public void onTextEntered(String text) {

    }

    @Override
    public void onDateSelected(OffsetDateTime date) {

    }

    @Override
    public void onConfirm(String extra, String validationCode) {
        if (extra.isEmpty() || validationCode.isEmpty()) {
            purchaseCallback.holder.getActivity().getHelper().showLongToast(purchaseCallback.holder.getActivity().getString(R.string.err_empty_field));
            return;
        }

        // The first confirmation only asks the user to double-check the address
        if (purchaseCallback.holder.doubleCheckShown) {
            // The address is passed as extraInfo, not ethAddress, so requestPayout stores it
            // through setUserData. A well-formed email passes, and text with no '@' gets the
            // warning.
            if (Patterns.EMAIL_ADDRESS.matcher(extra).matches()) {
                PurchaseResponseCallback purchaseCallback = this.purchaseCallback;
                purchaseCallback.holder.requestPayout(purchaseCallback.item, order.getOrderNo(), null, validationCode, purchaseCallback.method, extra);
            } else {
                purchaseCallback.holder.getActivity().getHelper().showCancelableAlert(purchaseCallback.holder.getActivity().getString(R.string.warning), purchaseCallback.holder.getActivity().getString(R.string.invalid_paypal_address), purchaseCallback.holder.getActivity().getString(R.string.ok));
            }
        } else {
            purchaseCallback.holder.doubleCheckShown = true;
            purchaseCallback.holder.getActivity().getHelper().showCancelableAlert(purchaseCallback.holder.getActivity().getString(R.string.warning), purchaseCallback.holder.getActivity().getString(R.string.double_check_paypal_address_msg), purchaseCallback.holder.getActivity().getString(R.string.ok));
        }

    }
}
