/*
 * Builds the shop recommendation screen. loadMarkets sends the stored location to the shops-around
 * endpoint, and buildMarketItems flattens the three recommendation groups into one list, putting a
 * header item before each group that is not empty. The grid reads each item's quantity as a row
 * type to decide how wide the item is. Loading runs when the screen is opened and on
 * swipe-to-refresh, and each outcome stops the refresh spinner. Every open also fills the coin
 * header, using the account balance when the user is logged in and the sum of saved task rewards
 * otherwise. A sticky TotalCoinUpdateEvent binds those views again.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.welmevia.adapter.FeedItemAdapter;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;

import app.actions.AppActions;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.api.ResponseCallback;
import app.market.model.GeoSearchRequest;
import app.market.model.MarketItem;
import app.market.model.PaymentMethod;
import app.recommend.Recommendations;
import app.util.AppUtils;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class ShopAroundFragment extends BaseFragment {
    private TextView totalCoinsLabel, totalCoinsView, valueLabel, valueView;
    private RecyclerView marketsList;
    private FeedItemAdapter shopAdapter;
    private SwipeRefreshLayout swipeLayout;
    private ProgressBar loadingBar;

    /**************************************************************************************************
                        VIEWS
    **************************************************************************************************/
    private void stopRefreshing() {
        // swipeLayout is assigned only in onViewCreated, so a callback that finishes before that
        // point does nothing.
        if (swipeLayout != null) swipeLayout.setRefreshing(false);
    }

    /**************************************************************************************************
                        LOADING CONTENT
    **************************************************************************************************/
    private void loadMarkets() {
        GeoSearchRequest geoSearchRequest = new GeoSearchRequest();
        // The stored location is sent as is, and it may be null when none has been saved.
        geoSearchRequest.setGeoCoordinate(PrefsStore.getLocation(getContext()));
        geoSearchRequest.setIds(null);
        Call<Recommendations> call = api.getShopsAround(geoSearchRequest);

        call.enqueue(new ResponseCallback<Recommendations>(getBaseActivity()) {
            @Override
            protected void showError(String code, String errorMessage) {
                super.showError(code, errorMessage);

                // View changes need the fragment to be added, but the spinner is stopped in every
                // case.
                if (isAdded()) ShopAroundFragment.this.showError(errorMessage);
                stopRefreshing();
            }

            @Override
            public void onSuccess(Response<Recommendations> response) {
                Recommendations data = response.body();
                if (isAdded()) {
                    // Only runs while added, because buildMarketItems reads resources through the
                    // activity.
                    List<MarketItem> marketItemList = buildMarketItems(data);
                    showMarkets(marketItemList);
                }
                stopRefreshing();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);

                if (isAdded()) ShopAroundFragment.this.showError(getString(R.string.no_connection));
                stopRefreshing();
            }
        });
    }

    /**
     * Uses quantity as a row type: 1 is a header, 2 is a top shop, 4 is a WAT-keyed shop from the
     * later groups, and 3 is any other shop. The response's own items are changed in place. For
     * example, two top shops, no also-enjoy items and one WAT item under more give [1, 2, 2, 1,
     * 4].
     */
    private List<MarketItem> buildMarketItems(Recommendations recommendations) {
        List<MarketItem> marketItemList = new ArrayList<MarketItem>();

        //create header top shops
        if (recommendations.getTopShops() != null && recommendations.getTopShops().size() > 0) {
            // header
            MarketItem header1 = new MarketItem();
            header1.setQuantity(1); //Header data item equivalent.
            header1.setDescription(getBaseActivity().getResources().getString(R.string.top_shops));
            marketItemList.add(header1);
            //top shops
            for (int i = 0; i < recommendations.getTopShops().size(); i++) {
                MarketItem marketItem1 = recommendations.getTopShops().get(i);
                marketItem1.setQuantity(2); //Shop item equivalent.
                marketItemList.add(marketItem1);
            }
        }
        //you might also enjoy
        //create header
        if (recommendations.getAlsoEnjoy() != null && recommendations.getAlsoEnjoy().size() > 0) {
            // header
            MarketItem header1 = new MarketItem();
            header1.setQuantity(1); //Header data item equivalent.
            header1.setDescription(getBaseActivity().getResources().getString(R.string.you_might_also_enjoy));
            marketItemList.add(header1);
            //also shops
            for (int i = 0; i < recommendations.getAlsoEnjoy().size(); i++) {
                MarketItem marketItem2 = recommendations.getAlsoEnjoy().get(i);
                // Type 4 spans the full grid row, while type 3 shares a row with its neighbour.
                marketItem2.setQuantity(marketItem2.getMarketKey() == PaymentMethod.WAT ? 4 : 3); // Shops item equivalent.
                marketItemList.add(marketItem2);
            }
        }
        //more
        //create header
        if (recommendations.getMore() != null && recommendations.getMore().size() > 0) {
            //header for more
            MarketItem header3 = new MarketItem();
            header3.setQuantity(1); //Header data item equivalent.
            header3.setDescription(getBaseActivity().getResources().getString(R.string.more));
            marketItemList.add(header3);
            //add more data
            for (int i = 0; i < recommendations.getMore().size(); i++) {
                MarketItem marketItem3 = recommendations.getMore().get(i);
                // Follows the same WAT rule as the also-enjoy group, so that row widths match
                // across the two sections.
                marketItem3.setQuantity(marketItem3.getMarketKey() == PaymentMethod.WAT ? 4 : 3);
                marketItemList.add(marketItem3);
            }
        }
        return marketItemList;
    }

    /**
     * The message is ignored; the only visible effect is that the loading bar is hidden.
     */
    private void showError(String error) {
        loadingBar.setVisibility(View.GONE);
    }

    private void showMarkets(List<MarketItem> markets) {
        shopAdapter.setItems(markets);

        // The loading bar goes either way. An empty list leaves the grid hidden.
        loadingBar.setVisibility(View.GONE);
        if (shopAdapter.getItemCount() != 0) {
            marketsList.setVisibility(View.VISIBLE);
        }
    }

    /**************************************************************************************************
                        EVENT BUS
    **************************************************************************************************/
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateTotalCoinWow(TotalCoinUpdateEvent event) {
        // Removing the sticky copy makes each posted update handled once.
        EventBus.getDefault().removeStickyEvent(TotalCoinUpdateEvent.class);

        // Binds the balance and value views again without a reload; the label views are left
        // unchanged.
        AppActions.bindBalanceClick(getActivity(), totalCoinsView, null, valueView, true);
    }

    public static class TotalCoinUpdateEvent {}

    /**************************************************************************************************
                        LIFECYCLE CALLBACKS
    **************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.ShopAround);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_shoparound, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalCoinsLabel = (TextView) view.findViewById(R.id.textViewTotalCoinsText);
        totalCoinsLabel.setText(getResources().getString(R.string.your_total_coins));
        totalCoinsView = (TextView) view.findViewById(R.id.textViewTotalCoinsMarket);
        valueLabel = (TextView) view.findViewById(R.id.textViewTotalCoinsValueText);
        valueLabel.setText(getResources().getString(R.string.value));
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        valueView = (TextView) view.findViewById(R.id.textViewTotalCoinsValueMarket);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressBarLoading);
        marketsList = (RecyclerView) view.findViewById(R.id.recyclerViewMarkets);
        marketsList.setNestedScrollingEnabled(true);
        marketsList.setHasFixedSize(true);
        // Keeps up to 10 off-screen rows bound so that scrolling back does not rebind them.
        marketsList.setItemViewCacheSize(10);

        shopAdapter = new FeedItemAdapter((BaseActivity) getActivity());
        // Two columns: span 2 fills a row, span 1 takes half. For example, a header followed by
        // three type-3 shops gives a header row, then two shops side by side, then the third shop
        // alone.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        // headers, top shops and WAT items take the full row
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Depends on the adapter's positions matching the list passed to setItems, because
                // the row type is read from the item itself.
                int viewType = shopAdapter.getItem(position).getQuantity();

                return viewType == 1 || viewType == 2 || viewType == 4 ? 2 : 1;
            }
        });
        marketsList.setLayoutManager(mLayoutManager);
        marketsList.setAdapter(shopAdapter);


        // SET REFRESH VIEW
        swipeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads all three groups; a new list is built from the new response
                // each time.
                loadMarkets();
            }
        });
    }

    @Override
    public void trackOpened(boolean opened) {
        super.trackOpened(opened);

        // The analytics event fires on every call, whether or not opened is true.
        Analytics.marketOpened();
        // Markets load only when opened is true, and the balance below is refreshed on every call.
        if (opened) loadMarkets();
        if (AppActions.isLoggedIn(WAApplication.getAppContext())) {
            // The logged-in path uses the account balance, formatted with AppUtils.formatDecimal.
            Double balance = AppActions.getBalance(getBaseActivity());
            totalCoinsView.setText(AppUtils.formatDecimal(balance));
            String value = AppActions.formatPrice(balance);
            valueView.setText(value);
        } else {
            double userWalletTotal = AppActions.sumTaskRewards(PrefsStore.getSaveUserTasks(WAApplication.getAppInstance()));
            // The guest path prints the raw double, so a reward sum of 12 shows as "12.0".
            totalCoinsView.setText(Double.toString(userWalletTotal));
            String value = AppActions.formatPrice(userWalletTotal);
            valueView.setText(value);
        }
    }
}
