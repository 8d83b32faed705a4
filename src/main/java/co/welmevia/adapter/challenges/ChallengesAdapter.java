/*
 * Makes challenge rows. initInflater lets the base class run its own setup first, then inflates
 * item_search_challenges into parent without attaching it. It wraps that view in a
 * ChallengeViewHolder, whose bind fills the row.
 */
package co.welmevia.adapter.challenges;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.challenge.Challenge;

import java.util.List;

public class ChallengesAdapter extends BaseChallengeViewHolder<Challenge> {
    public ChallengesAdapter(View view) {
        super(view);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Challenge> items, int position) {
        super.bind(holder, items, position);
    }

    @Override
    public BaseChallengeViewHolder initInflater(ViewGroup parent, int viewType) {
        super.initInflater(parent, viewType);
        View view = inflater.inflate(R.layout.item_search_challenges, parent, false);
        return new ChallengeViewHolder(view);
    }
}
