/*
 * A horizontal user list that plugs a recent-wowers request and a NotificationAdapter into the
 * paging flow of HorizontalUserLayout2. getAdapter creates the adapter and stores it in the
 * inherited adapter field, which getSeenIdsList later reads, so the ids of users already listed
 * are sent with each request. setUserId and loadUsers forward to setupRecycler and loadData.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.util.AttributeSet;

import app.model4.IdList;
import app.model3.UserProfile;
import app.ui.base.BaseFragment;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.NotificationAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class HorizontalUserLayout extends HorizontalUserLayout2 {

    public HorizontalUserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Call<List<UserProfile>> createCall(IdList seenIds, Long cursor) {
        // The request skips the ids already shown; the cursor is the user whose wowers are listed.
        return apiService.getRecentWowers(
                seenIds,
                cursor
        );
    }

    public void setUserId(Long userId) {
        setupRecycler(userId);
    }

    public void loadUsers(BaseFragment fragment) {
        loadData(fragment);
    }

    @Override
    public void loadData(BaseFragment fragment) {
        super.loadData(fragment);
    }

    @Override
    public void setupRecycler(Long user_id) {
        super.setupRecycler(user_id);
    }

    @Override
    public BaseListAdapter<UserProfile> getAdapter() {
        // A new adapter is built on each call and replaces the one in the inherited field.
        adapter = new NotificationAdapter(activity);
        return adapter;
    }

    /**
     * Items that are not UserProfile instances are skipped. An empty adapter gives an IdList with
     * an empty id list.
     */
    @Override
    public IdList getSeenIdsList() {
        IdList seenIds = new IdList();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.items.size(); ++i) {
            if (adapter.items.get(i) instanceof UserProfile) {
                ids.add(((UserProfile) adapter.items.get(i)).getId());
            }
        }
        seenIds.setIds(ids);
        return seenIds;
    }

    @Override
    public void setHorizontalUserLayoutInterface(HorizontalUserLayout2.HorizontalUserLayoutListener listener) {
        super.setHorizontalUserLayoutInterface(listener);
    }

    @Override
    public void setWaBaseFragment(BaseFragment fragment) {
        super.setWaBaseFragment(fragment);
    }
}
