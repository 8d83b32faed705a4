/*
 * Handles the validation code dialog used for methods other than ETH, PAYPAL and WOW. The entered
 * text must be non-empty. It is then carried into a yes-or-no purchase dialog, whose
 * WowPurchaseConfirmCallback sends it as the validation code. Cancel dismisses the validation
 * dialog, and the date and confirm callbacks do nothing.
 */
package co.welmevia.adapter.market.holder;

import co.welmevia.app.R;

import app.market.model.OrderResponse;
import app.dialog.DialogManager;
import app.dialog.FormListener;

import org.threeten.bp.OffsetDateTime;

class WowAddressCallback implements FormListener {

    final PurchaseResponseCallback purchaseCallback;
    final OrderResponse order;

    WowAddressCallback(PurchaseResponseCallback purchaseCallback, OrderResponse order) {
        this.purchaseCallback = purchaseCallback;
        this.order = order;
    }

    @Override
    public void onCancel() {
        purchaseCallback.holder.getActivity().getHelper().dismissValidation();
    }

    @Override
    public void onTextEntered(String text) {

        if (text.isEmpty()) {
            purchaseCallback.holder.getActivity().getHelper().showLongToast(purchaseCallback.holder.getActivity().getString(R.string.err_empty_field));
            return;
        }

        // Uses the same dialog id, title and item name as the direct WOW confirmation in
        // PurchaseResponseCallback.
        purchaseCallback.holder.getActivity().getHelper().showOptionAlert(DialogManager.purchaseDialog, purchaseCallback.holder.getActivity().getString(R.string.sure_to_buy), purchaseCallback.item.getName(), purchaseCallback.holder.getActivity().getString(R.string.yes), purchaseCallback.holder.getActivity().getString(R.string.no), false,
                new WowPurchaseConfirmCallback(this, text));

    }

    @Override
    public void onDateSelected(OffsetDateTime date) {

    }

    @Override
    public void onConfirm(String contact, String shipping) {

    }
}
