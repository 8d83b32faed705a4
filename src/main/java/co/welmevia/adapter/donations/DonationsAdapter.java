/*
 * Makes donation rows. initInflater lets the base class run its setup first, then inflates
 * item_donation into parent without attaching it. It returns a DonationViewHolder that fills the
 * row; the bind override here only calls the base bind.
 */
package co.welmevia.adapter.donations;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.model.donation.Donation;

import java.util.List;

public class DonationsAdapter extends BaseChallengeViewHolder<Donation> {
    public DonationsAdapter(View view) {
        super(view);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Donation> items, int position) {
        super.bind(holder, items, position);
    }

    @Override
    public BaseChallengeViewHolder initInflater(ViewGroup parent, int viewType) {
        super.initInflater(parent, viewType);
        View view = inflater.inflate(R.layout.item_donation, parent, false);
        return new DonationViewHolder(view);
    }
}
