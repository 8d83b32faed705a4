/*
 * Shows a horizontal list of items that a subclass fetches through a Retrofit call, with a
 * progress bar and overscroll gestures that reload or extend the list. The constructor inflates
 * the layout and creates the API service. A caller then calls setupRecycler to build the adapter,
 * and sets the listener and fragment before any load runs. The seenIds field links the gesture
 * handler, loadData and setAdapter: null means the next response replaces the items, and non-null
 * means it is appended. loadData, setAdapter and the overscroll handler all call the listener
 * without a null check.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.IdList;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class HorizontalUserLayout2<T> extends RelativeLayout {

    protected HorizontalUserLayoutListener listener;
    protected RecyclerView recyclerView;
    protected BaseActivity activity;
    protected ShotApiService apiService;
    /**
     * Set by setupRecycler and passed unchanged as the second argument of every createCall.
     */
    protected Long cursor;
    protected BaseListAdapter adapter;
    /**
     * Null after a reload, so setAdapter replaces the items; holds getSeenIdsList() before a
     * load-more, so setAdapter appends them.
     */
    protected IdList seenIds;
    private BaseFragment fragment;
    private ProgressBar progressBar;
    private me.everything.android.ui.overscroll.IOverScrollDecor scrollHelper;

    protected HorizontalUserLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_horizontal_users, this);

        // In the layout editor only the inflation runs, so activity, views and apiService stay
        // null.
        if (isInEditMode()) return;

        // The context must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) context;
        progressBar = view.findViewById(R.id.progressBarRecentWowersEnd);
        recyclerView = view.findViewById(R.id.recyclerViewRecentWowers);
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
    }


    /**
     * Replaces or appends items depending on seenIds, then hides the recycler and reports GONE
     * when nothing is left to show, and VISIBLE otherwise.
     */
    private void setAdapter(List<T> data) {
        if (this.seenIds == null) {
            adapter.setItems(data);
        } else {
            adapter.addItems(data);
        }

        if (adapter == null || adapter.getItemCount() == 0) {
            recyclerView.setVisibility(GONE);
            listener.onVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(VISIBLE);
            listener.onVisibility(View.VISIBLE);
        }
    }

    /*
     * Overide and inject seenIds and cursor
     *
     * */
    public abstract Call<List<T>> createCall(IdList seenIds, Long milstonebase);

    /*
     * Get Seen Ids and call create call with seenIds and cursor
     *
     * */
    protected void loadData(BaseFragment fragment) {

        // A null seenIds is sent as an empty list; the field stays null so the results replace the items.
        IdList ids = this.seenIds;
        if (ids == null) {
            ids = new IdList();
            ids.setIds(new ArrayList<Long>());
        }
        timber.log.Timber.d("xxxgetDataFromApi" + ids.getIds().size());

        // Both failure paths only hide the progress bar after the base handling, so the current
        // items stay on screen.
        createCall(ids, cursor).enqueue(new ResponseCallback<List<T>>(activity) {
            @Override
            protected void showError(String res, String e) {
                super.showError(res, e);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<List<T>> response) {
                List<T> data = response.body();
                // Skips updating views once the given fragment has been detached, so a late
                // response after leaving the screen changes nothing.
                if (fragment.isAdded()) {
                    setAdapter(data);
                    progressBar.setVisibility(View.GONE);
                    listener.onLoaded();
                }
            }

            @Override
            protected void handleNetworkError(Throwable throwable) {
                super.handleNetworkError(throwable);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public abstract BaseListAdapter<T> getAdapter();

    /*
     * Get Seen Ids of which data is already seen to avoid loading it again
     * */
    public abstract IdList getSeenIdsList();

    /**
     * Must run before any loadData, because it creates the adapter that setAdapter and
     * getSeenIdsList read.
     */
    protected void setupRecycler(Long cursor) {
        this.cursor = cursor;

        //Setup recycler
        adapter = getAdapter();

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(WAApplication.getAppContext(), LinearLayoutManager.HORIZONTAL, false));

        //Setup scroll helper
        scrollHelper = me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 1);
        // The tag works as a one-shot latch. State 3 arms it with "2". State 2 or 1 fires a load
        // only while it is armed, then disarms it with "1" or "0". For example, 3 then 2 loads
        // more once, and a second 2 without another 3 does nothing.
        scrollHelper.setOverScrollStateListener(new me.everything.android.ui.overscroll.IOverScrollStateListener() {
            @Override
            public void onOverScrollStateChange(me.everything.android.ui.overscroll.IOverScrollDecor helper, int oldState, int newState) {
                // Load more, skipping the ids already shown
                if (newState == 2) {
                    // Assumes the tag was set. The field fragment from setWaBaseFragment is passed
                    // on here.
                    if (recyclerView.getTag().equals("2")) {
                        progressBar.setVisibility(View.VISIBLE);
                        // The ids are captured before the request, so the server can skip them and
                        // the response is appended.
                        HorizontalUserLayout2.this.seenIds = getSeenIdsList();
                        loadData(fragment);
                    }
                    recyclerView.setTag("1");
                }
                // Reload from the start
                else if (newState == 1) {
                    if (recyclerView.getTag().equals("2")) {
                        // Clearing seenIds makes loadData send an empty list and setAdapter
                        // replace all items.
                        HorizontalUserLayout2.this.seenIds = null;
                        loadData(fragment);
                    }
                    recyclerView.setTag("0");
                } else if (newState == 3) {
                    recyclerView.setTag("2");
                }
            }
        });

    }

    /**
     * onVisibility gets View.GONE or View.VISIBLE from setAdapter, and onLoaded fires only after a
     * successful response while the fragment is added.
     */
    public interface HorizontalUserLayoutListener<T> {
        void onLoaded();

        void onVisibility(int visible);
    }

    protected void setHorizontalUserLayoutInterface(HorizontalUserLayoutListener horizontalUserLayoutInterface) {
        this.listener = horizontalUserLayoutInterface;
    }


    protected void setWaBaseFragment(BaseFragment wa) {
        this.fragment = wa;
    }

}
