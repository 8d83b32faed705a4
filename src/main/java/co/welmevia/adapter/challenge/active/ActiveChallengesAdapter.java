/*
 * Provides the holder factory and adapter access for active-challenge rows. createHolder readies
 * the inherited inflater and builds an ActiveChallengeViewHolder for view type 1, and getAdapter
 * returns the base adapter cast to ShotGridAdapter.
 */
package co.welmevia.adapter.challenge.active;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.ShotGridAdapter;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.challenge.Challenge;

public class ActiveChallengesAdapter extends BaseChallengeViewHolder<Challenge> {


    public ActiveChallengesAdapter(View itemView) {
        super(itemView);
    }

    @Override
    public ShotGridAdapter getAdapter() {
        return (ShotGridAdapter)super.getAdapter();
    }

    public ActiveChallengesAdapter createHolder(ViewGroup parent, int viewType) {
        // Must come first because the inflater stays null until initInflater runs.
        super.initInflater( parent, viewType);

        View view;
       // Only view type 1 is supported; any other value throws IllegalArgumentException naming the
       // type.
       if (viewType == 1) {
            view = inflater.inflate(R.layout.item_challenges_active_list, parent, false);
            return new ActiveChallengeViewHolder(view);
        } else {
                throw new IllegalArgumentException("Non supported view type: " + viewType);
            }

    }

}
