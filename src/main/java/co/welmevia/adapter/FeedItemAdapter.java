/*
 * Lists MarketItems in a RecyclerView, with rows built by ShopAdapter's holder factory.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.market.holder.ShopAdapter;
import app.market.model.MarketItem;
import app.ui.base.BaseActivity;

public class FeedItemAdapter extends BaseListAdapter<MarketItem> {

    public FeedItemAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The item's quantity is used directly as its view type and is what
        // ShopAdapter.createViewHolder receives, so items with equal quantity share recycled
        // holders.
        return items.get(position).getQuantity();
    }

    public MarketItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ShopAdapter(parent).createViewHolder(parent, viewType);

    }
}
