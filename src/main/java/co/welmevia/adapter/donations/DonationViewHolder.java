/*
 * Binds one Donation into a row that shows its name and reports taps. After the base bind, the
 * item at position sets the name text. A tap on the root layout passes that donation to the
 * adapter's listener.
 */
package co.welmevia.adapter.donations;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.model.donation.Donation;

import java.util.List;

public class DonationViewHolder extends DonationsAdapter {
    LinearLayout rootLayout;
    TextView donationNameText;

    public DonationViewHolder(View view) {
        super(view);
        rootLayout = (LinearLayout) view.findViewById(R.id.linearLayoutRoot);
        donationNameText = (TextView) view.findViewById(R.id.tvDonationName);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Donation> items, final int position) {
        super.bind(holder, items, position);

        final Donation donation = items.get(position);
        donationNameText.setText(donation.getName());

        // The listener is fetched at tap time and may be null, in which case the tap is ignored.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAdapter().getListener() != null)
                    getAdapter().getListener().onSelect(donation);
            }
        });
    }
}
