/*
 * Lists the users the current user has blocked, on the shared searchable list base, with user ids
 * as page cursors. Posting a BlockedUserEvent makes the list reload.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model3.UserProfile;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.ShotListAdapter;
import co.welmevia.analytics.ViewName;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class BlockedUserListActivity extends SearchableListActivity<UserProfile, Long> {
     ShotApiService apiService = RetrofitClient.getRetrofit()
            .create(ShotApiService.class);

    @Override
    public BaseListAdapter<UserProfile> createAdapter() {
        return new ShotListAdapter(this);
    }

    @Override
    public Call<List<UserProfile>> createCall(Long page) {
        // The page argument is ignored, so every call makes the same request.
        return apiService.getBlockedUsers();
    }

    @Override
    public Long buildNextPage(List<UserProfile> items, String currentPage) {
        // The cursor is the id of the last item, so a last id of 42 gives next page 42; items must
        // be non-empty.
        UserProfile last = items.get(items.size() - 1);
        return last.getId();
    }

    @Override
    public Long getInitialPage() {
        // Null marks the first load, which has no cursor.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view name is set before the base onCreate runs, so it is already in place during
        // base setup.
        setViewName(ViewName.BlockedUserList);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title_intreaction_list)).setText(R.string.string_blocked_users);

        findViewById(R.id.iv_back_il).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Runs on the main thread and reloads the list through onRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ongetBlockedUserEvent(BlockedUserEvent event) {
        onRefresh();
    }
    public static class BlockedUserEvent{

    }

    @Override
    protected int getLayoutId() {
        // This layout must contain tv_title_intreaction_list and iv_back_il, which onCreate uses.
        return R.layout.activity_user_list;
    }
}
