/*
 * Asks a remote endpoint for a location and hands the result to a LocationCallback2. fetchLocation
 * builds the LocationService proxy from a lazily created Retrofit instance. A system property can
 * override that instance's base URL, and its OkHttp client has the same timeouts and debug body
 * logging as GoogleMapsClient's. The request runs asynchronously, and exactly one of onLocation or
 * onError is called, or neither when the callback is null.
 */
package co.welmevia.map;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import app.geo.LatLng2;
import app.util.BuildMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocationFetcher {
    private static long connectTimeoutSeconds = 10;
    private static long readTimeoutSeconds = 10;
    private static long writeTimeoutSeconds = 10;
    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        // Created on first use and shared by every later fetchLocation call.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("welmevia.iploc.url", "https://api.petabyet.com/"))
                    .client(createHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static OkHttpClient createHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(readTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS);
        if (!BuildMode.isRelease()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(loggingInterceptor);
        }
        return httpClient.build();
    }

    public static void fetchLocation(final LocationCallback2 callback) {

        // A new service proxy is created on each call, but it is backed by the cached Retrofit
        // instance.
        LocationService api = getRetrofit().create(LocationService.class);
        api.getLocation().enqueue(new Callback<LatLng2>() {
            @Override
            public void onResponse(Call<LatLng2> call, Response<LatLng2> response) {
                // A 2xx status alone is not enough: an empty body goes to onError, so onLocation
                // never receives null.
                if (response.isSuccessful() && response.body() != null) {
                    final LatLng2 location = response.body();
                    if (callback != null) {
                        callback.onLocation(location);
                    }
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onFailure(Call<LatLng2> call, Throwable t) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    public interface LocationCallback2 {
        void onLocation(LatLng2 location);

        void onError();
    }
}
