/*
 * A view holder for UserProfile rows whose bind only defers to the base class; initInflater runs
 * the base setup, inflates item_interactions and returns an InteractionViewHolder, which adds the
 * per-row binding.
 */
package co.welmevia.adapter.interactions;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.model3.UserProfile;

import java.util.List;

public class InteractionsAdapter extends BaseChallengeViewHolder<UserProfile> {

  public InteractionsAdapter(View itemView) {
    super(itemView);
  }

  @Override public void bind(BaseChallengeViewHolder viewHolder, List<UserProfile> items,
      int adapterPosition) {
    super.bind(viewHolder, items, adapterPosition);
  }

  @Override public BaseChallengeViewHolder initInflater(ViewGroup parent, int viewType) {
    super.initInflater(parent, viewType);
    View v = inflater.inflate(R.layout.item_interactions, parent, false);
    return new InteractionViewHolder(v);
  }
}
