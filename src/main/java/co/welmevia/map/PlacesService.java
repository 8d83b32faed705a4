/*
 * Retrofit description of an autocomplete query. The leading slash in the path resolves it from
 * the host root, dropping any path in the base URL.
 */
package co.welmevia.map;

import app.autocomplete.AutocompleteResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PlacesService {
    @GET("/maps/api/place/queryautocomplete/json")
    Call<AutocompleteResponse> autocomplete(
            @Query("key") String apiKey,
            @Query("input") String term,
            @Query("language") String language
    );
}
