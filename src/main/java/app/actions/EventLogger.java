/*
 * Sends analytics-style event logs to the server in the background, tagged with this device's
 * identifier. The public helpers all end in postLog. postLog picks the endpoint with or without a
 * request body and enqueues the call. Its callback ignores success, server errors and network
 * failures alike, so callers never learn the outcome.
 */
package app.actions;

import java.util.HashMap;
import java.util.List;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.app.AppInfo;
import app.util.DeviceIdHelper;

import retrofit2.Call;
import retrofit2.Response;

public class EventLogger {
    /**
     * A null data picks the body-less logEvent endpoint; anything else is sent as the body of
     * logEventWithBody. The callback gets a null host, and every override is empty.
     */
    private static void postLog(String event, String deviceId, Object data) {
        ShotApiService retrofit = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Void> call = data == null ?
                retrofit.logEvent(event, deviceId) : retrofit.logEventWithBody(event, deviceId, data);
        call.enqueue(new ResponseCallback<Void>(null){
            @Override
            protected void showError(String code, String msg) {
            }
            @Override
            public void onSuccess(Response<Void> response) {
            }
            @Override
            protected void handleNetworkError(Throwable e) {
            }
        });
    }

    /**
     * Passing null data sends the event through the endpoint that has no request body.
     */
    public static void logEvent(String event) {
        logEventWithData(event, null);

    }

    public static void logEventWithData(String event, Object data){
        // The device id is read on every call rather than cached here.
        postLog(event, DeviceIdHelper.getDeviceId(), data);
    }

    public static void logMockEvents(List<AppInfo> events) {
        // The whole list goes as the request body under the fixed event name "MockApp".
        logEventWithData("MockApp", events);
    }

    public static void logPhoneConfirm(String carrierName, String oftenCall) {
        // A HashMap stores null values as-is, so a null carrier or duration is still sent under
        // its key.
        HashMap<String, String> data = new HashMap<>();
        data.put("carrier_name", carrierName);
        data.put("how_long_using_number", oftenCall);
        logEventWithData("JoinLog_ConfirmPhoneNumber", data);
    }
}
