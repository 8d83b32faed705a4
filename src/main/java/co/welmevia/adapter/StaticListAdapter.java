/*
 * Adapter for Donation items with a single view type, 0. DonationsAdapter.initInflater creates
 * each row's holder, and the base class binds it.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import app.model.donation.Donation;
import app.ui.base.BaseActivity;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.donations.DonationsAdapter;

public class StaticListAdapter extends BaseListAdapter<Donation> {

	public StaticListAdapter(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void onBindViewHolder(BaseChallengeViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
	}

	@Override
	public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A new DonationsAdapter is created for every row, only to produce that row's holder.
		return new DonationsAdapter(parent).initInflater(parent, viewType);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

}
