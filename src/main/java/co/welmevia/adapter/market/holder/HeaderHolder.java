/*
 * Section header row in the market list: after the parent bind runs, it shows the description of
 * the item at the given position in the header text view.
 */
package co.welmevia.adapter.market.holder;

import android.view.View;
import android.widget.TextView;

import app.market.model.MarketItem;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import java.util.List;

public class HeaderHolder extends ShopAdapter {
    public HeaderHolder (View itemView) {
        super(itemView);
        this.headerText = itemView.findViewById(R.id.textviewHeader);

    }

    private TextView headerText;

    @Override
    public void bind(BaseChallengeViewHolder holder, List<MarketItem> data, int position) {
        super.bind(holder, data, position);
        headerText.setText(data.get(position).getDescription());
    }
}
