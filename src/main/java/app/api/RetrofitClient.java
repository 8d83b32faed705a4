package app.api;

import co.welmevia.rqs.LibRqs;

import app.actions.AppActions;
import app.util.AppUtils;
import app.util.BuildMode;

import java.io.IOException;
import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

import r.b0;
import r.d0;
import r.t_2;
import r.u_2;
import r.v;
import r.y;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit = null;

    /**
     * Built on first use and reused afterwards, so every service created from it shares one
     * client, cookie store and set of interceptors.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.service.example/")
                    .client(createHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(AppUtils.createGson()))
                    .build();
        }
        return retrofit;
    }

    private static y createHttpClient() {
        LibRqs rqs = new LibRqs();
        CookieManager cookieManager = new CookieManager();
        y.b client = new y.b();
        client.cookieJar(new v(cookieManager));
        client.readTimeout(1, TimeUnit.MINUTES);
        client.writeTimeout(1, TimeUnit.MINUTES);
        client.connectTimeout(1,TimeUnit.MINUTES);

        // Signs each request with the "_rqs" query parameter and adds the client headers.
        client.addInterceptor(new u_2() {
            @Override
            public d0 a(u_2.a chain) throws IOException {
                String userId = AppActions.getCachedUserId();

                b0 request = chain.request();
                t_2 signedUrl = request.i().p().b("_rqs", rqs.signRequest(request)).c();

                b0.a requestBuilder = request.g();
                requestBuilder.b("X-TIMEZONE-ID", AppUtils.getTimeZoneId());
                requestBuilder.b("X-LOCALE", AppUtils.getLanguageCode());
                requestBuilder.b("USER-AGENT", AppUtils.getDeviceInfoJson());
                requestBuilder.h(signedUrl);

                // Added only when a cached user id exists; requests made without one carry no
                // access token.
                if(userId != null) requestBuilder.b("X-ACCESS-TOKEN", userId);
                return chain.c(requestBuilder.a());
            }
        });

        // Added after the signing interceptor, so the logging interceptor sees the signed URL and
        // added headers. Release builds leave it out.
        if (!BuildMode.isRelease()) {
            r.i0.a logging = new r.i0.a();
            logging.e(r.i0.a.a_2.BODY);
            client.addInterceptor(logging);
        }

        return client.build();
    }
}
