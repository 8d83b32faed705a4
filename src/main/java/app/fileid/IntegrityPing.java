/*
 * Posts a checkpoint to the server and ignores the reply.
 */
package app.fileid;

import retrofit2.Response;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;

public class IntegrityPing {
    public static void send() {
        ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        // Every callback is empty, so errors and network failures are dropped without effect.
        apiService.postCheckpoint().enqueue(new ResponseCallback<Void>(null) {
            @Override
            protected void showError(String code, String message) {
            }

            @Override
            protected void onSuccess(Response response) {

            }

            @Override
            protected void handleNetworkError(Throwable t) {
            }
        });
    }
}
