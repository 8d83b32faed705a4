/*
 * Base holder for Activity2 rows. After the base setup, its initInflater uses the inherited
 * inflater to inflate item_interactions without attaching it to the parent, then wraps the view in
 * an InteractionViewHolder. Its bind only defers to the base class.
 */
package co.welmevia.adapter.interactions2;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.model.user.Activity2;

import java.util.List;

public class InteractionsAdapter extends BaseChallengeViewHolder<Activity2>
{
    public InteractionsAdapter(View view) {
        super(view);
    }

    @Override
    public void bind(BaseChallengeViewHolder baseChallengeViewHolder, List<Activity2> data, int position) {
        super.bind(baseChallengeViewHolder, data, position);
    }

    @Override
    public BaseChallengeViewHolder<Activity2> initInflater(ViewGroup parent, int viewType) {
        super.initInflater(parent, viewType);
        View itemView = inflater.inflate(R.layout.item_interactions, parent, false);
        return new InteractionViewHolder(itemView);
    }
}
