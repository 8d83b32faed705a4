/*
 * Shows the wow notifications tab: a paged notification list from the parent class, plus a
 * horizontal strip of best performing shots loaded from the API. The strip is set up in
 * onViewCreated and filled only on the first trackOpened call. A sticky GeneralNotificationsEvent
 * refreshes the list when the user is logged in. When the strip has no items, an empty-state text
 * is shown in its place.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.MostBestShotAdapter;
import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import app.model.NotificationType;
import app.model2.Share;
import app.actions.AppActions;
import app.api.ResponseCallback;

public class WowNotificationFragment extends PagedListFragment {

    private TextView emptyView;

    private TextView bestPerformingTitle;
    private TextView wowsTitle;

    private RecyclerView bestShotsRecyclerView;
    private MostBestShotAdapter bestShotsAdapter;

    public static class GeneralNotificationsEvent {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags this screen with the wow notification view name.
        setViewName(ViewName.NotificationWow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wow_notification, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoadGeneralNotifications(GeneralNotificationsEvent event) {
        // Removing the sticky event means one post causes one refresh, not another one on
        // re-registration.
        EventBus.getDefault().removeStickyEvent(GeneralNotificationsEvent.class);
        if (AppActions.isLoggedIn(getActivity())) {
            onRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = (TextView) view.findViewById(R.id.tvNothingSeemsTobe);
        bestShotsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewBestPerforming);
        bestPerformingTitle = (TextView) view.findViewById(R.id.textviewBestPerforming);
        wowsTitle = (TextView) view.findViewById(R.id.textviewWows);
        bestPerformingTitle.setText(getResources().getString(R.string.best_performing_shots));
        wowsTitle.setText(getResources().getString(R.string.wows));
        emptyView.setText(getResources().getString(R.string.string_nothing_seems_to_be_here));

        // Must run before loadWows, which writes into bestShotsAdapter.
        setupRecycler();
    }

    /**
     * load wows tab
     */
    private void loadWows() {

        api.getBestPerformingShots().enqueue(new ResponseCallback<List<Share>>(getBaseActivity()) {

            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
            }

            @Override
            public void onSuccess(Response<List<Share>> response) {

                List<Share> list = response.body();
                // The reply can arrive after the fragment is detached, so views are touched only
                // while the fragment is added.
                if (isAdded()) {
                    bestShotsAdapter.setItems(list);
                    // Zero items hides the strip and shows the empty text; one or more items do
                    // the reverse.
                    if (bestShotsAdapter != null && bestShotsAdapter.getItemCount() != 0) {
                        bestShotsRecyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        bestShotsRecyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected void handleNetworkError(Throwable error) {
                super.handleNetworkError(error);
            }
        });
    }


    /**
     * most best wow shot recycler view setup
     */
    private void setupRecycler() {
        bestShotsAdapter = new MostBestShotAdapter(getBaseActivity(), "75532016");
        bestShotsRecyclerView.setAdapter(bestShotsAdapter);
        // Lays the shots out in one horizontal row, in list order.
        bestShotsRecyclerView.setLayoutManager(new LinearLayoutManager(WAApplication.getAppContext(),
                LinearLayoutManager.HORIZONTAL, false));
    }


    @Override
    public NotificationType getNotificationType() {
        // Selects the wow kind of notification for the parent list.
        return NotificationType.WOW;
    }

    @Override
    public void trackOpened(boolean firstTime) {
        super.trackOpened(firstTime);
        // Best shots are fetched only on the first open; later opens keep the strip that was
        // already loaded.
        if (firstTime) {
            loadWows();
        }
    }
}
