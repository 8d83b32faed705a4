/*
 * Binds one Challenge from a list into a search row, showing its name, its prize and its join fee,
 * and reporting taps on the row. The base bind runs first. The item at position then fills the
 * three text views, which the constructor looked up once, with both amounts formatted by
 * AppUtils.formatDecimal. A row tap hands the challenge to the listener that getAdapter() exposes,
 * if one is set.
 */
package co.welmevia.adapter.challenges;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.challenge.Challenge;
import app.util.AppUtils;

import java.util.List;

public class ChallengeViewHolder extends ChallengesAdapter {
    LinearLayout rowLayout;
    TextView challengeNameText;
    TextView prizeText;
    TextView joinFeeText;

    public ChallengeViewHolder(View view) {
        super(view);
        rowLayout = (LinearLayout) view.findViewById(R.id.linearLayoutRoot);
        challengeNameText = (TextView) view.findViewById(R.id.tvChallengesName);
        prizeText = (TextView) view.findViewById(R.id.tvPrizeShotCoin);
        joinFeeText = (TextView) view.findViewById(R.id.tvJoinFeeShotCoin);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Challenge> items, final int position) {
        super.bind(holder, items, position);

        final Challenge challenge = items.get(position);
        challengeNameText.setText(challenge.getName());

        // A null prize or join fee clears that text view.
        if (challenge.getPrize() != null)
            prizeText.setText(AppUtils.formatDecimal(challenge.getPrize()));
        else
            prizeText.setText("");
        if (challenge.getJoinPrize() != null)
            joinFeeText.setText(AppUtils.formatDecimal(challenge.getJoinPrize()));
        else
            joinFeeText.setText("");

        // The listener is looked up when the tap happens, not when the row is bound, so a listener
        // set after binding still gets the tap. The challenge passed is the one captured by this
        // bind call.
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAdapter().getListener() != null)
                    getAdapter().getListener().onSelect(challenge);
            }
        });
    }
}
