/*
 * Lazily builds one shared Retrofit instance. Its OkHttp client keeps cookies in memory and allows
 * one minute each for connect, read and write. Every outgoing request is rewritten: an "_rqs"
 * query parameter from LibRqs is appended, and timezone, locale and device-info headers are set,
 * plus an access-token header whenever a user id is cached. Outside release builds, a body-level
 * logging interceptor is added after that rewrite.
 */
package app.api;

import co.welmevia.rqs.LibRqs;

import app.actions.AppActions;
import app.util.AppUtils;
import app.util.BuildMode;

import java.io.IOException;
import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit() {
        // Created on the first call and reused afterwards, so the base URL system property is read
        // once; changing it later has no effect.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("welmevia.api.url", "https://www.service.example/"))
                    .client(createHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(AppUtils.createGson()))
                    .build();
        }
        return retrofit;
    }

    private static OkHttpClient createHttpClient() {
        LibRqs rqs = new LibRqs();
        // Cookies exist only in this in-memory manager and last as long as the shared client.
        CookieManager cookieManager = new CookieManager();
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.cookieJar(new JavaNetCookieJar(cookieManager));
        client.readTimeout(1, TimeUnit.MINUTES);
        client.writeTimeout(1, TimeUnit.MINUTES);
        client.connectTimeout(1,TimeUnit.MINUTES);

        // Signs each request with the "_rqs" query parameter and adds the client headers.
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                String userId = AppActions.getCachedUserId();

                Request request = chain.request();
                // signRequest receives the request before the parameter and headers are added, so
                // its result is computed without them.
                HttpUrl signedUrl = request.url().newBuilder().addQueryParameter("_rqs", rqs.signRequest(request)).build();

                Request.Builder requestBuilder = request.newBuilder();
                // header() replaces any existing value under the same name instead of adding a
                // second one.
                requestBuilder.header("X-TIMEZONE-ID", AppUtils.getTimeZoneId());
                requestBuilder.header("X-LOCALE", AppUtils.getLanguageCode());
                requestBuilder.header("USER-AGENT", AppUtils.getDeviceInfoJson());
                requestBuilder.url(signedUrl);

                if(userId != null) requestBuilder.header("X-ACCESS-TOKEN", userId);
                return chain.proceed(requestBuilder.build());
            }
        });

        if (!BuildMode.isRelease()) {
            // Added after the rewriting interceptor, so logged requests already show the _rqs
            // parameter and the extra headers; BODY level also logs full request and response
            // bodies.
            okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
            logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            client.addInterceptor(logging);
        }

        return client.build();
    }
}
