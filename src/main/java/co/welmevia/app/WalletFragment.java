/*
 * Shows the user's wallet: up to four summary boxes filled from the wallet summary API, a row of
 * invitees, and a paged transaction history through the BaseRecyclerViewFragment hooks.
 * onViewCreated binds the views and label texts. The first trackOpened call fetches the summary
 * and the invitees, and sticky EventBus events later reload the summary or refresh the list. Pages
 * are keyed by a Long wallet id: the first request passes null and each later one passes the id of
 * the last item loaded. Nothing is cached and loading is always allowed.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.wallet.Prize;
import app.wallet.WalletTransaction;
import app.model3.UserProfile;
import app.util.AppUtils;
import app.util.CoachMark;
import app.util.PrefsStore;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.TransactionAdapter;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.HorizontalUserLayout2;
import co.welmevia.customviews.WalletHorizontalUserLayout;

import java.util.List;

import app.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class WalletFragment extends BaseRecyclerViewFragment<Long, WalletTransaction> {

    /**
     * Four fixed summary slots; slot n shows the entry at index n−1 of the summary list.
     */
    private LinearLayout summaryContainer1;
    private LinearLayout summaryContainer2;
    private LinearLayout summaryContainer3;
    private LinearLayout summaryContainer4;

    private TextView summaryTitle1;
    private TextView summaryTitle2;
    private TextView summaryTitle3;
    private TextView summaryTitle4;

    private TextView summaryValue1;
    private TextView summaryValue2;
    private TextView summaryValue3;
    private TextView summaryValue4;

    private TextView transactionsTitle;
    private TextView dateLabel;
    private TextView amountLabel;
    private TextView activityLabel;
    private TextView totalLabel;
    private TextView inviteeLabel;

    /**
     * Keeps the adapter returned by createAdapter.
     */
    TransactionAdapter adapter6;

    WalletHorizontalUserLayout horizontalUserLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the view name is already in place while the base class's
        // onCreate runs.
        setViewName(ViewName.Wallet);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        transactionsTitle = (TextView) view.findViewById(R.id.textviewTransactions);
        transactionsTitle.setText(getResources().getString(R.string.wallet_transactions));

        summaryContainer1 = (LinearLayout) view.findViewById(R.id.linearLayoutWalletSummary1);
        summaryContainer2 = (LinearLayout) view.findViewById(R.id.linearLayoutWalletSummary2);
        summaryContainer3 = (LinearLayout) view.findViewById(R.id.linearLayoutWalletSummary3);
        summaryContainer4 = (LinearLayout) view.findViewById(R.id.linearLayoutWalletSummary4);

        summaryTitle1 = (TextView) view.findViewById(R.id.textViewWalletSummary1Text);
        summaryTitle2 = (TextView) view.findViewById(R.id.textViewWalletSummary2Text);
        summaryTitle3 = (TextView) view.findViewById(R.id.textViewWalletSummary3Text);
        summaryTitle4 = (TextView) view.findViewById(R.id.textViewWalletSummary4Text);

        summaryValue1 = (TextView) view.findViewById(R.id.textViewWalletSummary1);
        summaryValue2 = (TextView) view.findViewById(R.id.textViewWalletSummary2);
        summaryValue3 = (TextView) view.findViewById(R.id.textViewWalletSummary3);
        summaryValue4 = (TextView) view.findViewById(R.id.textViewWalletSummary4);

        dateLabel = (TextView) view.findViewById(R.id.textViewDate);
        dateLabel.setText(getResources().getString(R.string.date));

        amountLabel = (TextView) view.findViewById(R.id.textViewAmount);
        amountLabel.setText(getResources().getString(R.string.Amount));

        activityLabel = (TextView) view.findViewById(R.id.textViewActivity);
        activityLabel.setText(getResources().getString(R.string.Activity));

        totalLabel = (TextView) view.findViewById(R.id.textViewTotal);
        totalLabel.setText(getResources().getString(R.string.Total));

        inviteeLabel = (TextView) view.findViewById(R.id.textviewInvitee);
        inviteeLabel.setText(getResources().getString(R.string.invitees));

        horizontalUserLayout = (WalletHorizontalUserLayout) view.findViewById(R.id.horizontalUserLayout);
        horizontalUserLayout = (WalletHorizontalUserLayout) view.findViewById(R.id.horizontalUserLayout);
        // The invitee row's visibility callback applies the same visibility to the invitees label
        // and the row, so the heading and the row appear or disappear together.
        horizontalUserLayout.setHorizontalUserLayoutInterface(new HorizontalUserLayout2.HorizontalUserLayoutListener() {
            @Override
            public void onVisibility(int visibility) {
                Logger.log("xxxsetNothingSeemsTobeRecentWowers");
                inviteeLabel.setVisibility(visibility);
                horizontalUserLayout.setVisibility(visibility);
            }

            @Override
            public void onLoaded() {

            }
        });
        horizontalUserLayout.setWaBaseFragment(this);
        UserProfile user = PrefsStore.getUser(WAApplication.getAppContext());
        // The recycler is set up only when a stored user exists. Without one it stays
        // unconfigured, though loadData still runs on the first open.
        if (user != null) {
            horizontalUserLayout.setupRecycler(user.getId());
        }

        // A pass-through callback: processItems returns the items unchanged, and the load and
        // remove hooks do nothing.
        setListener(new DataCallback<WalletTransaction>() {
            @Override
            public List<WalletTransaction> processItems(List<WalletTransaction> items) {
                return items;
            }

            @Override
            public void onDataLoaded(List<WalletTransaction> items) {

            }

            @Override
            public void onItemRemoved(WalletTransaction item) {

            }
        });
    }

    private void loadWalletSummary() {
        // Runs asynchronously; only the success path is handled here and any other outcome is left
        // to ResponseCallback. A null body reaches bindWalletSummary, which then hides every box.
        api.getWalletSummary()
                .enqueue(new ResponseCallback<List<Prize>>(getBaseActivity()) {
                    @Override
                    public void onSuccess(Response<List<Prize>> response) {
                        final List<Prize> summaries = response.body();
                        bindWalletSummary(summaries);
                    }
                });
    }

    private void bindWalletSummary(final List<Prize> summaries) {
        // All four boxes are hidden first so a shorter list clears boxes from an earlier binding.
        // For example, two entries leave boxes 1 and 2 visible and boxes 3 and 4 gone. Entries
        // after the fourth are not shown.
        summaryContainer1.setVisibility(View.GONE);
        summaryContainer2.setVisibility(View.GONE);
        summaryContainer3.setVisibility(View.GONE);
        summaryContainer4.setVisibility(View.GONE);
        if (summaries != null && summaries.size() > 0) {
            for (int i = 0; i < summaries.size(); i++) {
                if (i == 0) {
                    summaryTitle1.setText(summaries.get(i).getName());
                    // The box shows the amount through formatDecimal; a tap shows it through
                    // formatPrice in a tooltip anchored on the value view.
                    summaryValue1.setText(AppUtils.formatDecimal(summaries.get(i).getAmount()));
                    summaryContainer1.setVisibility(View.VISIBLE);
                    // The tag stores the index and the click handler reads it back with an int
                    // cast. The handler reads from the final list captured in this binding, not
                    // from later responses.
                    summaryContainer1.setTag(i);
                    summaryContainer1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int index = (int) summaryContainer1.getTag();
                            String text = AppActions.formatPrice(summaries.get(index).getAmount());
                            CoachMark.showTextTooltip(summaryValue1.getContext(), summaryValue1, text);
                        }
                    });
                }
                else if (i == 1) {
                    // The second slot follows the same pattern as the first, for index 1.
                    summaryTitle2.setText(summaries.get(i).getName());
                    summaryValue2.setText(AppUtils.formatDecimal(summaries.get(i).getAmount()));
                    summaryContainer2.setVisibility(View.VISIBLE);
                    summaryContainer2.setTag(i);
                    summaryContainer2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int index = (int) summaryContainer2.getTag();
                            String text = AppActions.formatPrice(summaries.get(index).getAmount());
                            CoachMark.showTextTooltip(summaryValue2.getContext(), summaryValue2, text);
                        }
                    });
                }
                else if (i == 2) {
                    // The third slot follows the same pattern, for index 2.
                    summaryTitle3.setText(summaries.get(i).getName());
                    summaryValue3.setText(AppUtils.formatDecimal(summaries.get(i).getAmount()));
                    summaryContainer3.setVisibility(View.VISIBLE);
                    summaryContainer3.setTag(i);
                    summaryContainer3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int index = (int) summaryContainer3.getTag();
                            String text = AppActions.formatPrice(summaries.get(index).getAmount());
                            CoachMark.showTextTooltip(summaryValue3.getContext(), summaryValue3, text);
                        }
                    });
                }
                else if (i == 3) {
                    // The fourth slot is the last one; the loop keeps going past index 3, but no
                    // branch matches those entries.
                    summaryTitle4.setText(summaries.get(i).getName());
                    summaryValue4.setText(AppUtils.formatDecimal(summaries.get(i).getAmount()));
                    summaryContainer4.setVisibility(View.VISIBLE);
                    summaryContainer4.setTag(i);
                    summaryContainer4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int index = (int) summaryContainer4.getTag();
                            String text = AppActions.formatPrice(summaries.get(index).getAmount());
                            CoachMark.showTextTooltip(summaryValue4.getContext(), summaryValue4, text);
                        }
                    });
                }
            }
        }
    }

    @Override
    public BaseListAdapter<WalletTransaction> createAdapter() {
        // Built with the base activity and also stored in adapter6.
        adapter6 = new TransactionAdapter(getBaseActivity());
        return adapter6;
    }

    @Override
    public void trackOpened(boolean isFirst) {
        super.trackOpened(isFirst);
        // Analytics, the summary load and the invitee load run only on the first open; later opens
        // only call super.
        if (isFirst) {
            Analytics.walletOpened();
            loadWalletSummary();
            horizontalUserLayout.loadData(this);
        }

    }

    @Override
    public Call<List<WalletTransaction>> createCall(Long page) {
        // page is null for the first request and the last loaded wallet id after that.
        return  api.getWalletHistory(page);
    }

    @Override
    public Long getInitialPage() {
        return null; // first page
    }

    @Override
    public Long buildNextPage(List<WalletTransaction> items) {
        // Requires a non-empty list. For example, items ending with wallet id 1042 make the next
        // request getWalletHistory(1042).
        return items.get(items.size() - 1).getWalletId();
    }

    @Override
    public List<WalletTransaction> getCachedItems() {
        return null;  // no caching
    }

    @Override
    public boolean isLoadAllowed() {
        // No login or state check gates loading.
        return true;
    }

    @Override
    public boolean hasCachedItems() {
        // Matches getCachedItems returning null.
        return false;
    }

    // =========================================================================
    // Events
    // =========================================================================

    public static class WalletInfoEvent {}

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateWalletInfo(WalletInfoEvent event) {
        // Cleared before handling, so one post causes one summary reload.
        EventBus.getDefault().removeStickyEvent(WalletInfoEvent.class);
        loadWalletSummary();
    }

    public static class WalletTransactionsEvent {}

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateWalletTransactions(WalletTransactionsEvent event) {
        // Cleared first, then the list refresh is handed to the base class's onRefresh.
        EventBus.getDefault().removeStickyEvent(WalletTransactionsEvent.class);
        onRefresh();
    }
}
