/*
 * Shows wallet transactions in a RecyclerView. The base adapter binds each row's
 * TransactionViewHolder, which formats the date and time and colors a type marker. It also shows a
 * minus sign for type 0 and prints the amount and the balance.
 */
package co.welmevia.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.wallet.WalletTransaction;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.util.DateUtils2;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import java.util.List;

public class TransactionAdapter extends BaseListAdapter<WalletTransaction> {

    public TransactionAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because the RecyclerView adds the row itself.
        View vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_transaction, parent, false);
        return new TransactionViewHolder(vh);
    }

    public class TransactionViewHolder extends BaseChallengeViewHolder<WalletTransaction> {
        TextView dateText;
        TextView activityText;
        TextView amountText;
        TextView totalText;
        TextView minusText;
        View typeView;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            this.dateText = (TextView) itemView.findViewById(R.id.textViewDate);
            this.amountText = (TextView) itemView.findViewById(R.id.textViewAmount);
            this.activityText = (TextView) itemView.findViewById(R.id.textViewActivity);
            this.totalText = (TextView) itemView.findViewById(R.id.textViewTotal);
            this.minusText = (TextView) itemView.findViewById(R.id.tvMinus);
            this.typeView = (View) itemView.findViewById(R.id.viewType);
        }

        @Override
        public void bind(BaseChallengeViewHolder holder, List<WalletTransaction> items, int position) {
            // The base bind runs first, before this row's fields are filled.
            super.bind(holder, items, position);
            WalletTransaction item = items.get(position);
            // A missing date shows empty text, which clears any date left from a recycled row.
            if (item.getDate() != null) {
                org.threeten.bp.OffsetDateTime dd = item.getDate();

                String time = DateUtils2.formatTime(dd);
                String date = DateUtils2.formatShortDate(dd);

                // The text is "date time", and only the date part, from index 0 up to
                // date.length(), is tinted. For example, a date 6 characters long colors indices 0
                // to 5.
                SpannableStringBuilder ss = new SpannableStringBuilder(String.format("%s %s", date, time));
                ss.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.unselected_tab)), 0, date.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                dateText.setText(ss);
            } else {
                dateText.setText("");
            }

            // Type 0 gets one marker color and a visible minus sign. Any other type gets the other
            // color, and its minus sign is hidden but still takes space.
            if (item.getType() == 0) {
                typeView.setBackgroundColor(getActivity().getResources().getColor(R.color.color_F4306D));
                minusText.setVisibility(View.VISIBLE);
            } else {
                typeView.setBackgroundColor(getActivity().getResources().getColor(R.color.color_50E3C2));
                minusText.setVisibility(View.INVISIBLE);
            }

            String amount = AppUtils.formatDecimal(item.getAmount());
            amountText.setText(amount);
            activityText.setText(item.getActivity());
            // Visibility is set again on every bind, so a reused row always shows the total.
            totalText.setVisibility(View.VISIBLE);
            totalText.setText(AppUtils.formatDecimal(item.getBalance()));

        }
    }
}
