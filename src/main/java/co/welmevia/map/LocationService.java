package co.welmevia.map;

import app.geo.LatLng2;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The IP location service LocationFetcher asks: the device's approximate position by its IP
 * address.
 */
interface LocationService {

    @GET("geoip")
    Call<LatLng2> getLocation();
}
