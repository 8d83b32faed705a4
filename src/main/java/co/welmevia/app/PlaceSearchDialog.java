/*
 * A full-screen dialog for picking a place, sending the choice to a PlaceSelectionListener. With
 * an empty search box it lists trending points of interest for the GeoBox given to
 * showPlaceSearch. Typed text is debounced for 500 ms and then sent to an autocomplete service
 * whose key comes from remote config. Both lists become Prediction items in one adapter, so
 * tapping either runs onSuggestionSelected. That method either fetches place details or reports a
 * bare coordinate, then closes the dialog. The current text in searchInput is the shared state
 * each reply checks before it replaces the list.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.LocationSearchAdapter;
import co.welmevia.analytics.Analytics;
import co.welmevia.application.WAApplication;
import co.welmevia.firebase.RemoteConfigManager;
import co.welmevia.helpers.recyclerview.ItemClickListener;
import co.welmevia.helpers.recyclerview.RecyclerTouchListener;
import co.welmevia.map.GoogleMapsClient;
import co.welmevia.map.PlacesService;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.GeoBox;
import app.autocomplete.AutocompleteResponse;
import app.autocomplete.StructuredFormatting;
import app.autocomplete.Prediction;
import app.model2.Poi;
import app.ui.base.BaseActivity;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class PlaceSearchDialog extends DialogFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private PlaceSelectionListener listener;
    private ImageView clearButton;

    private LinearLayoutManager layoutManager;
    private ShotApiService placesApi;
    private EditText searchInput;
    private LocationSearchAdapter resultsAdapter;
    /**
     * Holds the pending delayed search; each non-empty keystroke replaces it, and onDestroyView
     * cancels it.
     */
    private Timer debounceTimer;
    /**
     * Set only by showPlaceSearch; while it is null, loadNearbyPlaces does nothing, so the
     * empty-box list stays as it was.
     */
    private GeoBox location;

    /**
     * The two ways a selection ends: full place details for an item with a place id, or a plain
     * coordinate with a zoom level.
     */
    public interface PlaceSelectionListener {
        void onPlaceDetailsSelected(Poi poi);
        void onLocationSelected(double latitude, double longitude, float zoom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because a dialog's style must be set before its dialog and views are
        // built.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_places, container, false);

        // Initialize views and setup data
        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the text on every resume sends the list back to the nearby state, whatever was
        // typed before.
        searchInput.requestFocus();
        searchInput.setText("");
        loadNearbyPlaces();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops a queued search from running against views that no longer exist.
        if (debounceTimer != null) {
            debounceTimer.cancel();
            debounceTimer = null;
        }
        super.onDestroyView();
    }

    private void loadNearbyPlaces() {
        if (location != null) {
            // The cast requires the host context to be a BaseActivity, or a ClassCastException is
            // thrown here.
            placesApi.getTrendPois(location).enqueue(new ResponseCallback<List<Poi>>((BaseActivity)getContext()) {
                @Override
                protected void showError(String title, String description) {

                }

                @Override
                public void onSuccess(Response<List<Poi>> response) {
                    // A late reply does not replace the results of a search typed since.
                    if (searchInput.getText().length() > 0) return;
                    if (response != null && response.isSuccessful()) {
                        // Each Poi is wrapped as a Prediction with name, formatted name, place id
                        // and coordinate, so trending items use the same adapter and tap handling
                        // as search results.
                        List<Prediction> predictions = new ArrayList<>();
                        for (int i = 0; i < response.body().size(); i++) {
                            Poi poi = response.body().get(i);
                            Prediction prediction = new Prediction(
                                    new StructuredFormatting(poi.getPoiName(), poi.getFormattedName()),
                                    poi.getPlaceId(),
                                    poi.getPoiCoordinate()
                            );
                            predictions.add(prediction);
                        }
                        showResults(predictions);
                    }
                }
            });
        }
    }

    /**
     * A place id takes precedence. With one, the dialog closes only after the details reply.
     * Without one, a coordinate is reported at zoom 12 and the dialog closes at once. If both are
     * null, nothing happens and the dialog stays open.
     */
    private void onSuggestionSelected(Prediction prediction) {
        Analytics.mapSearchSelect(prediction.getPlaceId());

        if (prediction.getPlaceId() != null) {
            fetchPlaceDetails(prediction.getPlaceId());
        } else if (prediction.getPreCoordinate() != null) {
            if (listener != null) {
                listener.onLocationSelected(prediction.getPreCoordinate().getLatitude(), prediction.getPreCoordinate().getLongitude(), 12);
            }
            dismissAllowingStateLoss();
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(final CharSequence query, int start, int before, int count) {
            // Every change restarts the 500 ms delay. For example, typing "a" at 0 ms and "ab" at
            // 300 ms cancels the first task, and a single search runs at about 800 ms.
            if (query.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                if (debounceTimer != null) {
                    debounceTimer.cancel();
                    debounceTimer = null;
                }
                debounceTimer = new Timer();
                debounceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                            timber.log.Timber.d("Google Query Place " + query.toString());
                            searchPlaces();
                    }
                }, 500);
            } else {
                // An empty box hides the clear button and brings back the nearby list. This also
                // happens after setText("") in onResume and onClick.
                clearButton.setVisibility(View.INVISIBLE);
                loadNearbyPlaces();
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Reports the text after every change, including each keystroke and the empty text
            // after a clear.
            Analytics.mapSearchSearch(s.toString());
        }
    };

    private void initViews(View view) {
        // placesApi is created here, so this must run before any loadNearbyPlaces call;
        // onCreateView runs before onResume, which ensures that.
        placesApi = RetrofitClient.getRetrofit().create(ShotApiService.class);
        clearButton = view.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        searchInput = view.findViewById(R.id.et_search2);
        searchInput.setHint(getResources().getString(R.string.search_location));
        searchInput.addTextChangedListener(textWatcher);
        recyclerView = view.findViewById(R.id.recyclerViewSearch);
        resultsAdapter = new LocationSearchAdapter((BaseActivity)getContext());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(resultsAdapter);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        TextView cancelButton = view.findViewById(R.id.tv_cancel_places);
        cancelButton.setText(getResources().getString(R.string.cancel));
        cancelButton.setOnClickListener(this);

        // Taps whose position lies outside 0 to itemCount-1 are ignored, so getItem is never
        // called with a bad index.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(WAApplication.getAppContext(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0 && position < resultsAdapter.getItemCount()) {
                    Prediction prediction = resultsAdapter.getItem(position);
                    onSuggestionSelected(prediction);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {}
        }));
    }

    private void searchPlaces() {
        // Uses the box's text at send time rather than the captured query. If the box was emptied
        // during the delay, no request is made.
        PlacesService service = GoogleMapsClient.getRetrofit().create(PlacesService.class);
        String query = searchInput.getText().toString();
        if (query.isEmpty()) return;

        service.autocomplete(RemoteConfigManager.getRemoteConfig().getString(RemoteConfigManager.placesKey),
                query, AppUtils.getLanguageCode())
                .enqueue(new ResponseCallback<AutocompleteResponse>(null) {
                    @Override
                    protected void onSuccess(Response<AutocompleteResponse> response) {
                        super.onSuccess(response);
                        // Drops any reply whose query no longer matches the box. An older request
                        // answered after a newer one therefore cannot overwrite newer results.
                        if (!query.equals(searchInput.getText().toString())) return;

                        // Statuses other than OK and ZERO_RESULTS are logged as errors along with
                        // the request URL, yet the predictions in the body are still shown.
                        if (!response.body().getStatus().equals("OK") &&
                                !response.body().getStatus().equals("ZERO_RESULTS")) {
                            timber.log.Timber.i("Google Place API Query url " + response.raw().request().url().toString());
                            timber.log.Timber.e( new Throwable("Google Place API Query Autocomplete status code " + response.body().getStatus()));
                        }
                        List<Prediction> filteredPredictions = new ArrayList<>();
                        for (Prediction prediction : response.body().getPredictions()) {
                            if (prediction.getPlaceId() != null) { // Keep only predictions that have a place id
                                filteredPredictions.add(prediction);
                            }
                        }
                        showResults(filteredPredictions);
                    }
                });
    }

    private void showResults(List<Prediction> predictions) {
        // Replaces the whole list; nothing is merged with earlier results.
        resultsAdapter.setItems(predictions);
        resultsAdapter.notifyDataSetChanged();
    }

    public void fetchPlaceDetails(final String placeId) {

        RetrofitClient.getRetrofit()
                .create(ShotApiService.class)
                .getPlace(placeId)
                .enqueue(new ResponseCallback<Poi>((BaseActivity)getContext()) {
                    @Override
                    public void onSuccess(Response<Poi> response) {
                        Poi poi = response.body();
                        if (listener != null) {
                            listener.onPlaceDetailsSelected(poi);
                        }
                        // The reply may come after the user has already closed the dialog, so
                        // dismissal is attempted only while it is still attached.
                        if (isAdded()) dismissAllowingStateLoss();
                    }
                });
    }

    public void setListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The GeoBox is stored even when the dialog is already added. The next loadNearbyPlaces, for
     * example on resume or after clearing the box, then uses the new area.
     */
    public void showPlaceSearch(FragmentManager gfm, String tag, GeoBox geoBox) {
        this.location = geoBox;
        if (!isAdded()) {
            FragmentTransaction gft = gfm.beginTransaction();
            gft.add(PlaceSearchDialog.this, tag);
            // Lets the dialog be shown after the host has saved its state, at the cost that the
            // add may not survive a state restore.
            gft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_places:
                dismissAllowingStateLoss();
                break;
            case R.id.iv_clear:
                // Clearing goes through the TextWatcher, which hides this button and reloads the
                // nearby list.
                searchInput.setText("");
                break;
        }
    }
}
