/*
 * Base holder for interaction rows over Follow items. Its initInflater override prepares the
 * inherited inflater, inflates item_interactions and returns a new InteractionsViewHolder, so
 * every row built through it uses that single layout and holder.
 */
package co.welmevia.adapter.base.interactions;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.model.Follow;

import java.util.List;

public class InteractionsAdapter extends BaseChallengeViewHolder<Follow> {


    public InteractionsAdapter(View itemView) {
        super(itemView);

    }

    @Override
    public void bind(BaseChallengeViewHolder vHolder, List<Follow> list, int position) {
        super.bind(vHolder, list, position);
    }


    @Override
    public BaseChallengeViewHolder initInflater(ViewGroup parent, int viewType) {
        super.initInflater(parent, viewType);
        View v = inflater.inflate(R.layout.item_interactions, parent, false);
        InteractionsViewHolder holder = new InteractionsViewHolder(v);
        return holder;
    }

}
