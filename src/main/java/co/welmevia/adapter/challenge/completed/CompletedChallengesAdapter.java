/*
 * Provides the holder factory and adapter access for completed-challenge rows. createHolder
 * readies the inherited inflater and builds a CompletedChallengeViewHolder for view type 1, and
 * getAdapter returns the base adapter cast to CategoryAdapter.
 */
package co.welmevia.adapter.challenge.completed;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.CategoryAdapter;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.challenge.Challenge;

public class CompletedChallengesAdapter extends BaseChallengeViewHolder<Challenge> {


    public CompletedChallengesAdapter(View itemView) {
        super(itemView);
    }

    @Override
    public CategoryAdapter getAdapter() {
        return (CategoryAdapter)super.getAdapter();
    }

    public CompletedChallengesAdapter createHolder(ViewGroup parent, int viewType) {
        // Must come first because the inflater stays null until initInflater runs; any view type
        // other than 1 then throws.
        super.initInflater( parent, viewType);

        View view;
       if (viewType == 1) {
            view = inflater.inflate(R.layout.item_challenges_completed_list, parent, false);
            return new CompletedChallengeViewHolder(view);
        } else {
                throw new IllegalArgumentException("Non supported view type: " + viewType);
            }

    }

}
