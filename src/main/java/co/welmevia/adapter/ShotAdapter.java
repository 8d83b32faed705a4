/*
 * Lists Follow entries on top of BaseListAdapter, which holds the items and does the binding.
 * Every row uses view type 0 and an InteractionsViewHolder layout.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.base.interactions.InteractionsViewHolder;
import app.ui.base.BaseActivity;
import app.model.Follow;

public class ShotAdapter extends BaseListAdapter<Follow> {

    public ShotAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseChallengeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each call creates a new InteractionsViewHolder only to inflate and return the real
        // holder through initInflater. The viewType passed on is always 0.
        return new InteractionsViewHolder(parent).initInflater(parent, viewType);
    }

}
