/*
 * Runs one of the integrity checks, which asks the server whether this build must be updated.
 * run() calls the server only when ConfigPrefs says the last version check has expired, and
 * otherwise passes at once. The server's Boolean reply decides between a pass and an APP_VERSION
 * failure, and it also sets the stored expiry state that the next run() reads. Every path ends in
 * exactly one listener call.
 */
package app.fileid;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.device.DeviceInfo;
import app.model3.DeviceType;
import app.util.prefs.ConfigPrefs;

import retrofit2.Response;

public class AppVersionCheck extends CheckTask {

    private CheckListener listener;

    public AppVersionCheck(CheckListener listener) {
        this.listener = listener;
    }

    private void checkAppVersion() {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceOs(DeviceType.ANDROID);
        // The version sent is the fixed value 304, not a value read from the package at runtime.
        info.setVersion(304);
        ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        apiService.checkAppUpdate(info).enqueue(new ResponseCallback<Boolean>(null) {
            @Override
            protected void showError(String code, String message) {
                // An error reply counts as a pass, so a failing update endpoint never blocks the
                // user.
                listener.onCheckPassed();
            }

            @Override
            protected void onSuccess(Response<Boolean> response) {
                // A true body means an update is required
                if (!response.body()) {
                    // A pass clears the stored expiry state, and a required update marks it
                    // expired, so a later run() asks the server again instead of passing straight
                    // away.
                    ConfigPrefs.clearAppVersionCheckExpiry(WAApplication.getAppContext());
                    listener.onCheckPassed();
                } else {
                    ConfigPrefs.expireAppVersionCheck(WAApplication.getAppContext());
                    // IntegrityChecker turns an APP_VERSION failure into a dialog whose dismissal
                    // opens the store page and finishes the activity.
                    listener.onCheckFailed(CheckKind.APP_VERSION, WAApplication.getAppContext().getString(R.string.update_app_message));
                }
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                // As with server errors, a network failure counts as a pass.
                listener.onCheckPassed();
            }
        });
    }

    @Override
    public void run() {
        if (ConfigPrefs.isAppVersionCheckExpired(WAApplication.getAppContext())) {
            checkAppVersion();
        } else {
            listener.onCheckPassed();
        }
    }
}
