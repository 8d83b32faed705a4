/*
 * Lazily builds one shared Retrofit instance for the maps web API, taking its base URL from a
 * system property when that property is set. The OkHttp client behind it uses 10-second connect,
 * read and write timeouts. Outside release builds it also logs full request and response bodies.
 */
package co.welmevia.map;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import app.util.BuildMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoogleMapsClient {
    private static long connectTimeoutSeconds = 10;
    private static long readTimeoutSeconds = 10;
    private static long writeTimeoutSeconds = 10;
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        // Built on the first call and reused after that. An overriding URL that has a path must
        // end in a slash, or Retrofit's builder throws.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("welmevia.maps.url", "https://maps.googleapis.com/"))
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
}
