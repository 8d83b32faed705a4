/*
 * Makes wallet friend rows. initInflater lets the base class run its setup first, then inflates
 * item_wallet_friend into parent without attaching it. It returns a WalletFriendViewHolder; the
 * bind override here only calls the base bind.
 */
package co.welmevia.adapter.walletfriends;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.wallet.referral.Referral;

import java.util.List;

public class WalletFriendsAdapter extends BaseChallengeViewHolder<Referral> {
    public WalletFriendsAdapter(View view) {
        super(view);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Referral> items, int position) {
        super.bind(holder, items, position);
    }

    @Override
    public BaseChallengeViewHolder initInflater(ViewGroup parent, int viewType) {
        super.initInflater(parent, viewType);
        View view = inflater.inflate(R.layout.item_wallet_friend, parent, false);
        return new WalletFriendViewHolder(view);
    }
}
