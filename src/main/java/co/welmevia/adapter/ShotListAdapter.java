/*
 * Shows UserProfile items through the binding of BaseListAdapter, with each holder made by the
 * initInflater call of a new InteractionsAdapter built around the parent.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import app.model3.UserProfile;
import app.ui.base.BaseActivity;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.interactions.InteractionsAdapter;

/**
 * Adapter for list of {@link UserProfile} items
 *
 */

public class ShotListAdapter extends BaseListAdapter<UserProfile> {


    public ShotListAdapter(BaseActivity session) {
        super(session);
    }

    @Override
    public void onBindViewHolder(final BaseChallengeViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A fresh InteractionsAdapter is made per holder; only the returned holder is kept.
        return (new InteractionsAdapter(parent)).initInflater(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, 0, for every position.
        return 0;
    }
}
