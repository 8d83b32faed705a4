/*
 * Shows a dialog that searches for places around the media locations of a shared item and reports
 * the place the user taps. searchLocations sends the query plus one coordinate entry per media
 * item to the search API. It then puts an entry for the typed text at the front of the results and
 * hands the list to the adapter. Typing goes through LocationSearchWatcher, which debounces it and
 * calls back into searchLocations. onResume runs an empty-query search so results appear when the
 * dialog opens. The dialog has to be shown with showLocations, because that supplies the Share
 * every search depends on; without it no request is made.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.UserSearchAdapter;
import co.welmevia.helpers.recyclerview.ItemClickListener;
import co.welmevia.helpers.recyclerview.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import retrofit2.Response;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.CoordinateList;
import app.model4.LocationInfo;
import app.model4.PlaceDetails;
import app.model2.Share;
import app.model2.ShareMedia;

public class LocationSearchDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set through setListener; receives the place behind a tapped row other than the first.
     */
    public interface LocationSelectListener {
        void onLocationSelected(PlaceDetails location);
    }

    //========================================================================
    // UI
    //========================================================================
    private ProgressBar progressBar;
    private TextView nothingHereView;
    private RecyclerView recyclerView;
    private TextView cancelView;
    private EditText searchEditText;
    /**
     * Package-private together with searchTimer because LocationSearchWatcher changes this
     * button's visibility and replaces the timer directly.
     */
    ImageView clearButton;
    Timer searchTimer;
    //========================================================================
    // State
    //========================================================================
    private Share savedLocations;
    /**
     * Rows currently in the adapter. Index 0 is always the entry built from the typed query, and
     * the field is null until a search succeeds after showLocations.
     */
    private List<PlaceDetails> locations;

    //========================================================================
    // RecyclerView
    //========================================================================
    private UserSearchAdapter adapter;
    /**
     * May stay null, in which case taps are ignored.
     */
    private LocationSelectListener listener;

    /**
     * Must run before any search, since searchLocations and the click handlers use the views and
     * adapter assigned here; onCreateView calls it right after inflating.
     */
    private void bindViews(View dialogView){
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBarLoading);
        recyclerView  = (RecyclerView) dialogView.findViewById(R.id.recyclerViewSearchLocations);
        nothingHereView = (TextView) dialogView.findViewById(R.id.textViewNothingSeemsTobe);
        nothingHereView.setText(getResources().getString(R.string.string_nothing_seems_to_be_here));
        clearButton = (ImageView) dialogView.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        searchEditText = (EditText) dialogView.findViewById(R.id.editTextSearchLocations);


        cancelView   = (TextView) dialogView.findViewById(R.id.textViewCancel);
        cancelView.setOnClickListener(this);

        searchEditText.addTextChangedListener(new LocationSearchWatcher(this));

        adapter = new UserSearchAdapter(getActivity());


        recyclerView.setAdapter(adapter);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                recyclerView, new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Position 0 is the query entry added by prependLocation, so it never reaches the
                // listener; the size check also drops taps on rows past the end of the stored
                // list.
                if(position>0 && locations!=null && locations.size()>position && listener!=null){
                    listener.onLocationSelected(locations.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }



    /**
     * Inserts a place named after the query, with poiId -1, at the front of the given list, which
     * changes the caller's list in place. That list then becomes the one both the adapter and the
     * click handler read. For example, a query of "park" with three results gives four rows, the
     * first being "park".
     */
    private void prependLocation(List<PlaceDetails> locations, String query){
        PlaceDetails currentLocation = new PlaceDetails();
        currentLocation.setPrettyName(query);
        currentLocation.setPoiId(-1L);
        locations.add(0, currentLocation);
        this.locations = locations;

        adapter.setItems(locations);
    }

    //========================================================================
    // Data loading
    //========================================================================

    final void searchLocations(String query){
        // Without saved media there are no coordinates to search around, so the call does nothing
        // and leaves the list and the indicators as they are.
        if (this.savedLocations == null || this.savedLocations.getMediaList().isEmpty() ){
            return;
        }
        ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);

        progressBar.setVisibility(View.VISIBLE);
        nothingHereView.setVisibility(View.GONE);

        CoordinateList coordinateList =  new CoordinateList();
        List<LocationInfo> locations = new ArrayList<LocationInfo>();
        // One LocationInfo per media item, copying its coordinate and GPS details, so the request
        // carries every point of the shared item.
        for (ShareMedia media : this.savedLocations.getMediaList()){
            LocationInfo location =  new LocationInfo();
            location.setCoordinate(media.getLocation());
            location.setGpsDetails(media.getGpsDetails());
            locations.add(location);
        }
        coordinateList.setCoordinates(locations);

        api.searchShotLocations(query, coordinateList).enqueue(new ResponseCallback<List<PlaceDetails>>(null) {
            @Override
            protected void showError(String title, String message) {
                // Both failure paths end the same way: the spinner is hidden and the empty message
                // is shown, and the previous rows stay in the adapter.
                progressBar.setVisibility(View.GONE);
                nothingHereView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<List<PlaceDetails>> response) {

                // An empty result still gets the query entry prepended below, so the list shows a
                // single row next to the empty message.
                if (response.body().size()<=0){
                    nothingHereView.setVisibility(View.VISIBLE);
                }
                prependLocation(response.body(), query);
                progressBar.setVisibility(View.GONE);

            }

            @Override
            protected void handleNetworkError(Throwable t) {
                progressBar.setVisibility(View.GONE);
                nothingHereView.setVisibility(View.VISIBLE);
            }
        });
    }



    public void setListener(LocationSelectListener listener){
        this.listener = listener;
    }


    /**
     * Shows the dialog and stores the shot whose media locations later searches use; clearing
     * locations drops the rows from a previous showing.
     */
    public void showLocations(FragmentManager fragmentManager, String tag, Share shot) {
        super.show(fragmentManager, tag);
        this.savedLocations = shot;
        locations = null;
    }


    //========================================================================
    // Click Handling
    //========================================================================
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewCancel:
            case R.id.imageViewBack: {
                dismiss();
                break;
            }
            case R.id.iv_clear: {
                // Emptying the field makes LocationSearchWatcher cancel any pending search and run
                // the empty-query search at once.
                searchEditText.setText("");
                break;
            }
        }
    }

    public void onCreate(Bundle b) {
        super.onCreate(b);

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_location_tag, container, false);
        bindViews(view);
        return view;
    }

    //========================================================================
    // Lifecycle
    //========================================================================

    @Override
    public void onResume(){
        super.onResume();

        // Empty-query search, so the list is filled as soon as the dialog is visible.
        searchLocations("");

    }

}
