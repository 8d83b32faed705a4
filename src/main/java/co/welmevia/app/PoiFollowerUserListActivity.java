/*
 * Lists the users who follow a POI, page by page, using the loading and paging of
 * SearchableListActivity. The POI id comes from the "poiid" extra. Each page is requested after a
 * cursor that starts as null, and the next cursor is the follow id of the last item received.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.Follow;
import app.ui.base.Navigator;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.ShotAdapter;
import co.welmevia.analytics.ViewName;

import java.util.List;

import retrofit2.Call;

public class PoiFollowerUserListActivity extends SearchableListActivity<Follow, Long> {


    ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
    Long poiId;

    /**
     * Puts the id under "poiid", the key onCreate reads.
     */
    public static void startWithPoiId(Navigator navigator, Long id ){
        Bundle extras = new Bundle();
        extras.putLong("poiid", id);
        navigator.navigateWithExtras(PoiFollowerUserListActivity.class, extras );
    }

    @Override
    public BaseListAdapter<Follow> createAdapter() {
        return new ShotAdapter(this);
    }

    @Override
    public Call<List<Follow>> createCall(Long nextPage) {
        return apiService.getPoiFollowers(poiId, nextPage);
    }

    @Override
    public Long buildNextPage(List<Follow> items, String query) {
        // Expects a non-empty page; the last follow id becomes the cursor, and the query is not
        // used.
        return items.get(items.size() - 1).getFollowId();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // A missing extra gives 0 as the POI id.
        poiId = getIntent().getLongExtra("poiid", 0L);
        setViewName(ViewName.PoiFollowerUserList);

        super.onCreate(bundle);

        TextView title = findViewById(R.id.tv_title_intreaction_list);
        title.setText(R.string.followers);

        findViewById(R.id.iv_back_il).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public Long getInitialPage() {
        // A null cursor asks for the first page.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_list;
    }
}
