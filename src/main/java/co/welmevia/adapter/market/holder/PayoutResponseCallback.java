/*
 * Handles the server reply to the payout verification request. On success it closes the validation
 * and progress dialogs and shows the server message in a success alert, whose dismissal may offer
 * to notify friends. It also adds the item amount to the balance for WOW and posts state events.
 * Errors and network failures close the progress dialog and show an error alert.
 */
package co.welmevia.adapter.market.holder;

import co.welmevia.app.R;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.market.model.MarketItem;
import app.market.model.OrderResponse;
import app.market.model.PaymentMethod;
import app.market.model.PurchaseRequest;
import app.ui.base.Navigator;

import retrofit2.Response;

class PayoutResponseCallback extends ResponseCallback<OrderResponse> {

    final ShopItemViewHolder holder;
    final PaymentMethod method;
    final PurchaseRequest request;
    final MarketItem item;

    PayoutResponseCallback(ShopItemViewHolder holder, Navigator host, PaymentMethod method, PurchaseRequest request, MarketItem item) {
        super(host);
        this.holder = holder;
        this.method = method;
        this.request = request;
        this.item = item;
    }

    @Override
    protected void showError(String title, String body) {
        holder.getActivity().getHelper().dismissProgress();
        // The title passed in is not used; the alert uses the generic error title with the given
        // body.
        holder.getActivity().getHelper().showCancelableAlert(holder.getActivity().getString(R.string.error), body, holder.getActivity().getString(R.string.ok));
    }

    @Override
    protected void onSuccess(Response<OrderResponse> response) {
        super.onSuccess(response);
        holder.getActivity().getHelper().dismissValidation();
        holder.getActivity().getHelper().dismissProgress();
        OrderResponse orderResponse = response.body();
        // SuccessDismissCallback keeps this callback so it can read method and request when the
        // alert closes.
        holder.getActivity().getHelper().showCancelableAlertWithCallback(holder.getActivity().getString(R.string.success), orderResponse.getMessage(), holder.getActivity().getString(R.string.ok), new SuccessDismissCallback(this));

        // Only WOW changes the local balance, and it adds the item's amount, not its price.
        if (method == PaymentMethod.WOW) {
            AppActions.addBalance(holder.getActivity(), item.getAmount());
        }

        AppActions.postStateEvents();

    }

    @Override
    protected void handleNetworkError(Throwable throwable) {
        holder.getActivity().getHelper().dismissProgress();
        holder.getActivity().getHelper().showCancelableAlert(holder.getActivity().getString(R.string.error), holder.getActivity().getString(R.string.err_unexpected), holder.getActivity().getString(R.string.ok));
    }
}
