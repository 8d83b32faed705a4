/*
 * Shows Challenge items through the binding inherited from BaseListAdapter. Each holder comes from
 * the initInflater call of a new ChallengesAdapter built around the parent, and every position
 * reports view type 0.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import app.challenge.Challenge;
import app.ui.base.BaseActivity;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.challenges.ChallengesAdapter;

/**
 * Adapter for list of challenges
 *
 */

public class ActiveChallengeAdapter extends BaseListAdapter<Challenge> {


    public ActiveChallengeAdapter(BaseActivity session) {
        super(session);
    }

    @Override
    public void onBindViewHolder(final BaseChallengeViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new ChallengesAdapter is made on every holder creation, and only the holder it returns
        // is kept.
        return (new ChallengesAdapter(parent)).initInflater(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


}
