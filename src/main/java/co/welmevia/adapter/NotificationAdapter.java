/*
 * Lists UserProfile entries through BaseListAdapter, and every row uses view type 0. Holders come
 * from a RecentWowersAdapter instance that is used only as a factory. The item count is read from
 * the base class's items list.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.recentwowers.RecentWowersAdapter;
import app.ui.base.BaseActivity;
import app.model3.UserProfile;

public class NotificationAdapter extends BaseListAdapter<UserProfile> {

    public NotificationAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BaseChallengeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new RecentWowersAdapter is built on each call only to inflate the holder through
        // initInflater. The viewType is always 0.
        return new RecentWowersAdapter(parent).initInflater(parent, viewType);
    }

}
