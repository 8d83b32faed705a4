/*
 * Shows Challenge items through BaseListAdapter, with holders built by the createHolder call of a
 * new ActiveChallengesAdapter. Every position reports view type 1, and that type is the viewType
 * passed to createHolder.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import app.challenge.Challenge;
import app.ui.base.BaseActivity;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.challenge.active.ActiveChallengesAdapter;

/**
 * Adapter for list of {@link Challenge} items whose holders are created by {@link ActiveChallengesAdapter}
 *
 */
public class ShotGridAdapter extends BaseListAdapter<Challenge> {

    @Override
    public int getItemCount() {
        // Counts the items list inherited from BaseListAdapter.
        return items.size();
    }

    public ShotGridAdapter(BaseActivity session) {
        super(session);
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (new ActiveChallengesAdapter(parent)).createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
