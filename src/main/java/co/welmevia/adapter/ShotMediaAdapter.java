/*
 * Shows Referral items through BaseListAdapter, which binds them; it supplies one view type and
 * takes its holders from a new WalletFriendsAdapter each time.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import app.wallet.referral.Referral;
import app.ui.base.BaseActivity;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.walletfriends.WalletFriendsAdapter;

public class ShotMediaAdapter extends BaseListAdapter<Referral> {
	
	public ShotMediaAdapter(BaseActivity context) {
		super(context);
	}

	@Override public int getItemCount() {
		return items.size();
	}

	
	@Override public void onBindViewHolder(BaseChallengeViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
	}
	
	@Override public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// A new WalletFriendsAdapter is created for each holder only to inflate it for this parent
		// and view type.
		return new WalletFriendsAdapter(parent).initInflater(parent, viewType);
	}

	@Override public int getItemViewType(int position) {
		return 0;
	}

}
