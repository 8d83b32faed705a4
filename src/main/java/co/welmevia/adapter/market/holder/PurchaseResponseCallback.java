/*
 * Handles the reply to the first purchase request and picks the next step from the payment method.
 * ETH opens the crypto address form, PAYPAL the PayPal form and WOW a confirmation dialog, and any
 * other method gets a validation code dialog. Each step's callback keeps this object, so holder,
 * item and method reach requestPayout later. Errors close the progress dialog and show an alert.
 */
package co.welmevia.adapter.market.holder;

import co.welmevia.app.R;

import app.api.ResponseCallback;
import app.market.model.MarketItem;
import app.market.model.OrderResponse;
import app.market.model.PaymentMethod;
import app.dialog.DialogManager;
import app.ui.base.Navigator;

import retrofit2.Response;

class PurchaseResponseCallback extends ResponseCallback<OrderResponse> {

    final ShopItemViewHolder holder;
    final MarketItem item;
    final PaymentMethod method;

    PurchaseResponseCallback(ShopItemViewHolder holder, Navigator host, MarketItem item, PaymentMethod method) {
        super(host);
        this.holder = holder;
        this.item = item;
        this.method = method;
    }

    @Override
    protected void onSuccess(Response<OrderResponse> response) {
        // The progress dialog is closed before the next dialog opens.
        super.onSuccess(response);
        holder.getActivity().getHelper().dismissProgress();
        OrderResponse order = response.body();

        // The enum constants are compared by identity, and any method other than the three named
        // falls through to promptForDetails.
        if (method == PaymentMethod.ETH)
            askEthAddress(order);
        else if (method == PaymentMethod.PAYPAL)
            askPaypalAddress(order);
        else if (method == PaymentMethod.WOW)
            confirmWowPurchase(order);
        else
            promptForDetails(order);
    }

    @Override
    protected void showError(String title, String body) {
        holder.getActivity().getHelper().dismissProgress();
        holder.getActivity().getHelper().showCancelableAlert(holder.getActivity().getString(R.string.error), body, holder.getActivity().getString(R.string.ok));
    }

    @Override
    protected void handleNetworkError(Throwable throwable) {
        holder.getActivity().getHelper().dismissProgress();
        holder.getActivity().getHelper().showCancelableAlert(holder.getActivity().getString(R.string.error), holder.getActivity().getString(R.string.err_unexpected), holder.getActivity().getString(R.string.ok));
    }

    private void askEthAddress(OrderResponse order) {
        holder.getActivity().getHelper().showCryptoPurchase(item.getName(), new EthAddressCallback(this, order));
    }


    private void promptForDetails(OrderResponse order) {
        holder.getActivity().getHelper().showValidationCodeDialog(item.getName(), "",
                new WowAddressCallback(this, order)
        );
    }


    private void askPaypalAddress(OrderResponse order) {
        holder.getActivity().getHelper().showPaypalPurchase(item.getName(), new PaypalAddressCallback(this, order));
    }

    private void confirmWowPurchase(final OrderResponse order) {
        holder.getActivity().getHelper().showOptionAlert(DialogManager.purchaseDialog, holder.getActivity().getString(R.string.sure_to_buy), item.getName(), holder.getActivity().getString(R.string.yes), holder.getActivity().getString(R.string.no), false,
                new PurchaseConfirmCallback(this, order));
    }


}
