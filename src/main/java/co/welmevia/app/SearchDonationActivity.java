/*
 * Lets the user search active donations and returns the one tapped. The list base class drives
 * loading: this screen asks it to load at once and gives a search threshold of 3. Each query stays
 * a plain string, which createCall sends to getActiveDonations. No next page is built, so each
 * reply stands as the whole list. startDonationSearch passes the chosen donation to the caller's
 * callback.
 */
package co.welmevia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.StaticListAdapter;
import co.welmevia.analytics.ViewName;

import app.actions.SavedItems;
import app.model.donation.Donation;
import app.ui.base.ActivityResultCallback;
import app.ui.base.Navigator;

import java.util.List;

import retrofit2.Call;

public class SearchDonationActivity extends SearchableListActivity {

    @Override
    public int getSearchThreshold() {
        return 3;
    }

    @Override
    public boolean shouldLoadOnCreate() {
        return true;
    }

    @Override
    public String getInitialPage() {
        // With no query the first load's parameter is null, and createCall sends that null to
        // getActiveDonations as the query.
        return null;
    }

    @Override
    public BaseListAdapter<Donation> createAdapter() {
        return new StaticListAdapter(this);
    }

    @Override
    public Call createCall(Object params) {
        // The untyped override casts to String and calls the typed overload below. A parameter
        // that is not a String would throw ClassCastException here.
        return createCall((String) params);
    }

    @Override
    public Object buildSearchParams(String query) {
        // Goes through passQuery, which returns the text unchanged, so the request parameter is
        // the raw query.
        return passQuery(query);
    }

    /**
     * The active donations come in one reply, so there is no next page.
     */
    @Override
    public Object buildNextPage(List items, String query) {
        return passSearchResults(items, query);
    }

    /**
     * Builds the search parameter from the entered query.
     *
     * @param query user entered query
     */
    public String passQuery(String query){
        return query;
    }

    /**
     * Builds the search parameter for the next page. The request takes no cursor and its reply
     * holds every match, so this is null: no next page.
     *
     * @param items items returned from server
     * @param query user entered query
     */
    public String passSearchResults(List<Donation> items, String query){
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_donation_search;
    }

    public Call<List<Donation>> createCall(String query) {
        Call<List<Donation>> call;
        call = api.getActiveDonations(query);
        return call;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.SearchDonation);
        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.tv_title_intreaction_list)).setText(R.string.donate);
        // The hint shows until results replace it.
        emptyText.setText(getString(R.string.search_available_donation));
        emptyText.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back_il).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        showSearch(getString(R.string.search_donation));
        setCallbacks(new ResultsCallback<Donation>() {
            @Override
            public List<Donation> processItems(List<Donation> items) {
                // While a load is still running, the items go through SavedItems.filterSaved.
                // Otherwise they are shown as received.
                if (isLoading()) {
                    return SavedItems.filterSaved(items);
                }
                return items;
            }

            @Override
            public void onItemClicked(Donation donation) {
                // The donation goes back under the key "donation", which startDonationSearch
                // reads.
                Intent data =new Intent();
                data.putExtra("donation", donation);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onDataChanged() {

            }
        });
    }

    public static void startDonationSearch(Navigator context, DonationCallback callback) {
        // Request code 709 is used. The result callback below does not compare the request code
        // before reading the "donation" extra.
        context.navigateForResult(SearchDonationActivity.class, 709);
        context.setResultCallback(new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, Intent data) {
                Donation donation = (Donation) data.getSerializableExtra("donation");
                callback.onSelect(donation);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public interface DonationCallback{
        void onSelect(Donation donation);
        void onCancel();
    }
}
