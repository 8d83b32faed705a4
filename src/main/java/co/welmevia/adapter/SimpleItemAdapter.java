/*
 * Adapter for Activity2 items with a single view type, 0. InteractionsAdapter.initInflater creates
 * each row's holder, and the base class binds it.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import app.model.user.Activity2;
import app.ui.base.BaseActivity;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.interactions2.InteractionsAdapter;

public class SimpleItemAdapter extends BaseListAdapter<Activity2> {

    public SimpleItemAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(BaseChallengeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new InteractionsAdapter is created for every row, only to produce that row's holder.
        return new InteractionsAdapter(parent).initInflater(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
