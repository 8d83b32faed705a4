/*
 * Makes recent-wowers rows. initInflater lets the base class run its setup first, then inflates
 * item_recent_wowers into parent without attaching it. It returns a RecentWowerViewHolder; the
 * bind override here only calls the base bind.
 */
package co.welmevia.adapter.recentwowers;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.model3.UserProfile;

import java.util.List;

public class RecentWowersAdapter extends BaseChallengeViewHolder<UserProfile> {
    public RecentWowersAdapter(View view) {
        super(view);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<UserProfile> items, int position) {
        super.bind(holder, items, position);
    }

    @Override
    public BaseChallengeViewHolder initInflater(ViewGroup parent, int viewType) {
        super.initInflater(parent, viewType);
        View view = inflater.inflate(R.layout.item_recent_wowers, parent, false);
        return new RecentWowerViewHolder(view);
    }
}
