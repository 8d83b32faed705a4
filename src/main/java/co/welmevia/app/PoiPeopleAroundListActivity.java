/*
 * Lists the people logged around a POI, page by page, through SearchableListActivity. The POI id
 * comes from the "poiid" extra. The cursor starts as null, and the next one is the location log id
 * of the last item on the page.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.LocationLog;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.ListingAdapter;
import co.welmevia.analytics.ViewName;

import java.util.List;

import retrofit2.Call;

public class PoiPeopleAroundListActivity extends SearchableListActivity<LocationLog, Long> {

    ShotApiService apiService = RetrofitClient.getRetrofit().create( ShotApiService.class );
    Long poiId;

    @Override
    public BaseListAdapter<LocationLog> createAdapter() {
        return new ListingAdapter(this);
    }

    @Override
    public Call<List<LocationLog>> createCall(Long nextPage) {
        return apiService.getPoiPeople(poiId, nextPage);
    }

    @Override
    public Long buildNextPage(List<LocationLog> items, String query) {
        // Expects a non-empty page; the last location log id becomes the next cursor, and the
        // query is ignored.
        return items.get(items.size() - 1).getLocationLogId();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // A missing extra gives 0 as the POI id.
        poiId = getIntent().getLongExtra("poiid", 0L);
        setViewName( ViewName.PoiPeopleAroundList );
        super.onCreate(bundle);

        TextView title = findViewById(R.id.tv_title_intreaction_list);
        title.setText(R.string.string_people_around);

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
