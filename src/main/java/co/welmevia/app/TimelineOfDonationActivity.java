/*
 * Shows one donation's page: a header with coin, wow and shot totals, a horizontal strip of
 * most-wowed shares, and a paged timeline of the donation's shots inside a TimelineContainer. The
 * Donation arrives serialized in the launch extras. onCreate binds the views, gives the container
 * a data source whose request objects carry the donation id and paging state, then calls
 * loadDonation and loadTimeline; the container's refresh listener repeats both calls. loadDonation
 * replaces the donation field with the server copy, so later page requests read the id from
 * whichever object was loaded last.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.MostBestShotAdapter;
import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.timeline.LayoutType;
import co.welmevia.customviews.timeline.TimelineContainer;
import co.welmevia.customviews.timeline.TimelineDataSource;
import co.welmevia.customviews.timeline.TimelineListener;
import co.welmevia.customviews.timeline.TimelineType;

import app.api.ResponseCallback;
import app.chat.ChatDraft;
import app.model.donation.Donation;
import app.model2.GeoPoint;
import app.model2.Share;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.ui.base.StateHolder;
import app.util.PrefsStore;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TimelineOfDonationActivity extends TimelineBaseActivity {

    /**
     * Set from the launch extra in onCreate and replaced by loadDonation's response. Every request
     * builder reads its id, so it must be non-null before any network call starts.
     */
    private Donation donation;
    private TimelineContainer<DonationTimelineItem> timelineContainer;

    private TextView coinCountText;
    private TextView wowCountText;
    private TextView coinCountTitleText;
    private TextView nothingFoundText;
    private TextView shotsFoundText;

    private RecyclerView recyclerView;

    /**
     * Built anew on each loadTimeline call, so the strip is refilled from scratch on every
     * refresh.
     */
    private MostBestShotAdapter adapter;


    /**
     * A null donation makes launch do nothing, so onCreate can expect the "donation" extra when
     * started through here; the key must match the one onCreate reads.
     */
    public static void launch(Navigator navigator, Donation donation) {
        if (donation == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("donation", donation);
        navigator.launchIntent(TimelineOfDonationActivity.class, bundle, null, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_timeline_of_donation;
    }


    /**
     * Request object for the timeline container: it pairs the donation id with the inherited
     * state, a ChatDraft that carries paging and location for the shots call.
     */
    private class DonationTimelineItem extends StateHolder {
        private Long donationId;
    }

    private void loadDonation() {
        // The three header texts are set only here, so they stay empty until this call succeeds;
        // failures go to ResponseCallback's default handling.
        api.getDonation(donation.getDonationId()).enqueue(new ResponseCallback<Donation>(this) {
            @Override
            protected void onSuccess(Response<Donation> response) {
                super.onSuccess(response);
                donation = response.body();
                coinCountText.setText(donation.getTotalCoin().toString());
                wowCountText.setText(donation.getTotalWow().toString());
                shotsFoundText.setText(getString(R.string.shots_found,donation.getTotalShotCount().toString()));
            }
        });
    }

    private void loadTimeline() {
        adapter = new MostBestShotAdapter(this, "75532016");
        recyclerView.setAdapter(adapter);
        // A horizontal LinearLayoutManager lays the shares out in a single scrolling row.
        recyclerView.setLayoutManager(new LinearLayoutManager(WAApplication.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        // Sent with a fresh ChatDraft, so unlike fetchShares this request carries no paging state
        // or location.
        api.getDonationMostWowed(
                donation.getDonationId(), new ChatDraft()).enqueue(new ResponseCallback<List<Share>>(this) {
            @Override
            protected void showError(String title, String message) {

                // Both failure paths, a server error here and a transport error below, hide the
                // strip and show the "nothing found" text after the base class has reported the
                // error.
                super.showError(title, message);
                nothingFoundText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<List<Share>> response) {

                List<Share> shares = response.body();

                adapter.setItems(shares);

                // An empty list leaves the strip hidden and shows the placeholder, and a non-empty
                // one does the reverse, so each response leaves exactly one of the two views
                // visible.
                if (adapter == null || adapter.getItemCount() == 0) {
                    nothingFoundText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                else {
                    recyclerView.setVisibility(View.VISIBLE);
                    nothingFoundText.setVisibility(View.GONE);
                }

            }

            @Override
            protected void handleNetworkError(Throwable error) {
                super.handleNetworkError(error);
                nothingFoundText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    /* Overrides */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.DonationTimeline);

        super.onCreate(savedInstanceState);
        // Read after super.onCreate under the same key that launch() uses; the title becomes "#",
        // the donate string, ":" and the name, for example "#Donate:Books".
        donation = (Donation) getIntent().getSerializableExtra("donation");

        setToolbarTitle("#" + getString(R.string.donate) + ":" + donation.getName());

        coinCountText = findViewById(R.id.txtCoinCount);
        wowCountText = findViewById(R.id.txtWowCount);
        coinCountTitleText = findViewById(R.id.txtCoinCountTitle);
        coinCountTitleText.setText(getString(R.string.total_coins_donated));
        TextView wowCountTitleText = findViewById(R.id.txtWowCountTitle);
        timelineContainer = findViewById(R.id.timelineBaseContainer);
        recyclerView= findViewById(R.id.recyclerViewMostWowed);
        nothingFoundText = findViewById(R.id.tvNothingSeemsTobe);
        shotsFoundText = findViewById(R.id.txtShotFound);

        // Tells the container how to build and send page requests. First-page and paging requests
        // are built the same way, so any difference between pages comes from the ChatDraft the
        // container passes in.
        timelineContainer.setDataSource(new TimelineDataSource<DonationTimelineItem>() {
            @Override
            public TimelineType getTimelineType() {
                return TimelineType.DONATION;
            }

            @Override
            public LayoutType getDefaultLayoutType() {
                return LayoutType.LINEAR;
            }

            @Override
            public int getSpanCount() {
                return 2;
            }

            @Override
            public Call<List<Share>> fetchShares(DonationTimelineItem request) {
                BaseActivity activity = TimelineOfDonationActivity.this;
                // Uses the last stored location, or an empty GeoPoint when none is stored, and
                // writes it into the request state, so every page request carries a location
                // object.
                GeoPoint lastLocation = PrefsStore.getLocation(activity);
                if (lastLocation == null) {
                    lastLocation = new GeoPoint();
                }
                request.state.setLocation(lastLocation);
                return api.getDonationShots(request.donationId, request.state);
            }

            @Override
            public DonationTimelineItem createFirstPageRequest(ChatDraft updateChatDraft) {
                DonationTimelineItem donationTimelineItem = new DonationTimelineItem();
                donationTimelineItem.donationId = donation.getDonationId();
                donationTimelineItem.state = updateChatDraft;
                return donationTimelineItem;
            }

            @Override
            public DonationTimelineItem createPagingRequest(ChatDraft updateChatDraft) {
                DonationTimelineItem donationTimelineItem = new DonationTimelineItem();
                donationTimelineItem.donationId = donation.getDonationId();
                donationTimelineItem.state = updateChatDraft;
                return donationTimelineItem;
            }

            @Override
            public List<Share> filterShares(List<Share> shares, boolean countVisibleOnly) {
                // Returns the list unchanged whatever countVisibleOnly is.
                return shares;
            }
        });

        timelineContainer.initialize();
        // A refresh request runs both loads again, so the header totals and the most-wowed strip
        // are fetched anew.
        timelineContainer.setTimelineContainerListener(new TimelineListener() {
            @Override
            public void onRefreshRequested() {
                loadDonation();
                loadTimeline();
            }
        });

        loadDonation();
        loadTimeline();

    }


}
