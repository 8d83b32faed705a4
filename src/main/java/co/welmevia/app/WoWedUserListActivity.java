/*
 * Shows the users who wowed one share, paging by item id. The share id arrives as an intent extra
 * and SearchableListActivity drives loading: the first call gets a null page, and each next page
 * is the id of the last item loaded.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.user.Activity2;
import app.model2.Share;
import app.ui.base.Navigator;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.SimpleItemAdapter;
import co.welmevia.analytics.ViewName;

import java.util.List;

import retrofit2.Call;

public class WoWedUserListActivity extends SearchableListActivity<Activity2, Long> {

    public static void startActivityForShare(Navigator navigator, Share shot) {
        // A null share opens nothing.
        if (shot == null) return;
        Bundle bundle = new Bundle();
        bundle.putLong("shareId", shot.getShareId());
        navigator.navigateWithExtras(WoWedUserListActivity.class, bundle);
    }

    Long shareId;

    @Override
    protected int getLayoutId() { return R.layout.activity_user_list; }

    @Override
    public Long getInitialPage() {
        // A null page makes createCall request the first page.
        return null;
    }

    @Override
    public BaseListAdapter<Activity2> createAdapter() {
        return new SimpleItemAdapter(this);
    }

    ShotApiService userApi = RetrofitClient.getRetrofit().create(ShotApiService.class);

    @Override
    public Call<List<Activity2>> createCall(Long page) {
        return userApi.getWowsForShot(shareId, page);
    }
    @Override
    public Long buildNextPage(List<Activity2> items, String query) {
        // The last item's id is the cursor: ids 40, 37, 31 make the next request use 31.
        return items.get(items.size() - 1).getId().longValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.ShotWowUserList);
        // Read before super.onCreate so shareId is set before any base-class setup that may call
        // createCall; a missing extra gives 0.
        shareId = getIntent().getLongExtra("shareId", 0);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title_intreaction_list)).setText(R.string.wow_list);

        findViewById(R.id.iv_back_il).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
