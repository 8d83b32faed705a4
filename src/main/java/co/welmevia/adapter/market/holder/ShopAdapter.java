/*
 * Base holder for shop rows that builds the concrete holder for each view type: 1 is a title
 * header, 2 a top shop, and 3 or 4 a market item that share one layout and holder class. The
 * inflater is prepared first, unknown types throw, and getAdapter narrows the adapter to
 * FeedItemAdapter.
 */
package co.welmevia.adapter.market.holder;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.FeedItemAdapter;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.market.model.MarketItem;

import java.util.List;

public class ShopAdapter extends BaseChallengeViewHolder<MarketItem> {
    
    public ShopAdapter(View itemView) {
        super(itemView);
    }

    /**
     * Only delegates to the inherited bind.
     */
    @Override
    public void bind(BaseChallengeViewHolder vHolder, List<MarketItem> list, int position) {
        super.bind(vHolder, list, position);
    }

    public ShopAdapter createViewHolder(ViewGroup parent, int viewType) {
        super.initInflater(parent, viewType);

        View v;
        ShopAdapter vHolder;
        switch (viewType) {

            case 1:
                v = inflater.inflate(R.layout.item_shop_around_title, parent, false);
                vHolder = new HeaderHolder(v);
                break;
            case 2:
                v = inflater.inflate(R.layout.item_shop_around_topshop, parent, false);
                vHolder = new ShopHolder(v);
                break;
            case 3:
            // Type 3 has no break, so it falls through to type 4's layout and holder.
            case 4:
                v = inflater.inflate(R.layout.item_shop_around_market_item, parent, false);
                vHolder = new MarketItemHolder(v);
                break;
            default:
                throw new IllegalArgumentException("Non supported view type: " + viewType);
        }

        return vHolder;
    }


    @Override
    public FeedItemAdapter getAdapter() {
        return (FeedItemAdapter) super.getAdapter();
    }

}
