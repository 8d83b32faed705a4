/*
 * Shop row holder that runs the purchase flow behind a buy button. The click listener checks
 * login, profile, availability and balance, then opens the item URL for WAT or shows the purchase
 * info dialog. Continuing there sends the purchase request, and its callback picks an address or
 * confirmation dialog by payment method. Those dialogs call back into requestPayout, and a
 * successful payout may offer to notify friends. The address callbacks read and set
 * doubleCheckShown here.
 */
package co.welmevia.adapter.market.holder;

import android.view.View;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.JoinDialogActivity;
import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.market.model.MarketItem;
import app.market.model.MarketItemRequest;
import app.market.model.PaymentMethod;
import app.market.model.PurchaseRequest;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.dialog.PurchaseInfoDialog;
import app.util.AppUtils;
import app.util.PrefsStore;

import java.util.List;

import retrofit2.Response;

public class ShopItemViewHolder extends ShopAdapter {

    // Set once the user has been asked to double-check the payout address
    boolean doubleCheckShown = false;
    /**
     * Each holder builds its own API service from RetrofitClient when it is constructed.
     */
    private ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);

    public ShopItemViewHolder(View v) {
        super(v);
    }

    /**
     * Asks whether to tell friends about the purchase. On yes it sends the request, and on no it
     * does nothing.
     */
    final void notifyFriends(final PurchaseRequest request) {
        getActivity().getHelper().showOptionAlert(DialogManager.notifyFriends, getActivity().getString(R.string.notify_friends_purchase), "", getActivity().getString(R.string.yes), getActivity().getString(R.string.no), false, new ChoiceListener() {
            @Override
            public void onContinue() {

                // The result callbacks are empty, so neither success nor failure shows anything to
                // the user.
                api.notifyFriends(request)
                        .enqueue(new ResponseCallback<Void>(getActivity()) {
                            @Override
                            protected void onSuccess(Response<Void> response) {
                                super.onSuccess(response);
                            }

                            @Override
                            protected void showError(String title, String message) {
                            }

                            @Override
                            protected void handleNetworkError(Throwable throwable) {
                            }
                        });

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shows the item details first. The purchase request goes out only after continue, and the
     * dialog is dismissed on either choice.
     */
    private void confirmPurchase(final MarketItem item, final PaymentMethod method) {

        final PurchaseInfoDialog purchaseInfoDialog = new PurchaseInfoDialog(getActivity());
        purchaseInfoDialog.show(item, new ChoiceListener() {
            @Override
            public void onCancel() {
                purchaseInfoDialog.dismiss();
            }

            @Override
            public void onContinue() {
                purchaseInfoDialog.dismiss();
                submitPurchase(item, method);

            }
        });


    }

    private void submitPurchase(MarketItem item, PaymentMethod method) {
        // The progress dialog stays up until PurchaseResponseCallback dismisses it on success,
        // error or network failure.
        getActivity().getHelper().showProgress(getActivity().getString(R.string.please_wait));
        MarketItemRequest request = new MarketItemRequest();
        request.setMarketItemId(item.getMarketItemId());
        // The stored location is sent with both the purchase request and the payout request.
        request.setGeoCoordinate(PrefsStore.getLocation(getActivity()));
        api.requestPurchase(request)
            .enqueue(new PurchaseResponseCallback(this, getActivity(), item, method));
    }

    /**
     * Null arguments leave their field unset, so each flow fills only its own fields. ETH sets
     * address and code, PayPal sets user data and code, the code dialog sets only the code, and
     * the WOW confirmation sets none.
     */
    final void requestPayout(MarketItem item, String orderNo, String ethAddress, String validation, PaymentMethod method, String extraInfo) {
        getActivity().getHelper().showProgress(getActivity().getString(R.string.please_wait));
        PurchaseRequest request = new PurchaseRequest();
        request.setOrderNo(orderNo);
        request.setGeoCoordinate(PrefsStore.getLocation(getActivity()));

        if (ethAddress != null)
            request.setEthAddress(ethAddress);

        if (extraInfo != null)
            request.setUserData(extraInfo);

        if (validation != null)
            request.setValidationCode(validation);

        api.verifyPurchase(request)
            .enqueue(new PayoutResponseCallback(this, getActivity(), method, request, item));
    }

    @Override
    public void bind(BaseChallengeViewHolder vHolder, List<MarketItem> list, int position) {
        super.bind(vHolder, list, position);
    }

    void setPurchaseClickListener(final MarketItem item, View purchaseButton) {
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login is checked first against the application context, before any check that
                // needs profile or item data.
                if(!AppActions.isLoggedIn(WAApplication.getAppContext())){
                    JoinDialogActivity.showJoinDialog(getActivity());
                    return;
                }

                if (!AppActions.isProfileReady(getActivity())) {
                    getActivity().getHelper().showCancelableAlert(getActivity().getString(R.string.warning), getActivity().getString(R.string.complete_profile_info_photo), getActivity().getString(R.string.ok));
                    return;
                }

                if (!item.isAvailable()) {
                    getActivity().getHelper().showCancelableAlert(getActivity().getString(R.string.warning), getActivity().getString(R.string.not_available_item_country), getActivity().getString(R.string.ok));
                    return;
                }

                // For example, a balance of 50 against a price of 80 stops here with the
                // not-enough alert, while a balance of 80 or more continues.
                if (AppActions.getBalance(getActivity()) < item.getPrice()) {
                    getActivity().getHelper().showCancelableAlert(getActivity().getString(R.string.warning), getActivity().getString(R.string.not_enough), getActivity().getString(R.string.ok));
                    return;
                }

                // WAT items are bought on an external page
                if (item.getMarketKey() == PaymentMethod.WAT) {
                    AppUtils.openInChrome(getActivity(), item.getUrl());
                } else {
                    // The item's market key serves as the payment method for the rest of the flow.
                    confirmPurchase(item, item.getMarketKey());
                }



            }
        });
    }

}
