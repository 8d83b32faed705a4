/*
 * Runs device attestation as one of the integrity checks, using a chain of asynchronous steps.
 * run() first requires Google Play services to be available. It then starts the chain only if
 * ConfigPrefs marks the last attestation as expired. In that chain, fetchNonce stores the server's
 * AttestationData in the shared attestation field, attestDevice sends its nonce to SafetyNet, and
 * reportAttestation posts the nonce together with the returned JWS to the server. silent is
 * assigned only in its initializer, so run() reports a pass as soon as the nonce request is
 * queued, and the rest of the chain finishes in the background without reaching the listener.
 */
package app.fileid;

import android.os.Build;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;
import co.welmevia.firebase.RemoteConfigManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.actions.EventLogger;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.attestation.model.AttestationData;
import app.util.BuildMode;
import app.util.prefs.ConfigPrefs;

import retrofit2.Response;

public class AttestationCheck extends CheckTask {
    /**
     * May be null, so every call on it is guarded.
     */
    private CheckListener listener;
    /**
     * Created once in the constructor and shared by the nonce request and the attestation report.
     */
    private ShotApiService apiService;
    /**
     * Set only by fetchNonce's success callback, right before attestDevice reads the nonce from
     * it. attestDevice therefore needs that callback to have run first.
     */
    private AttestationData attestation;
    /**
     * Stays empty unless checkPlayServices meets a user-resolvable error. run() appends it to the
     * Play services failure message.
     */
    private String errorMessage = "";

    // While set, attestation failures are not reported to the listener
    private boolean silent = true;

    public AttestationCheck(CheckListener listener) {
        this.listener = listener;
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
    }

    private void attestDevice() {
        // The API key is read from remote config on each attempt, so a changed key takes effect on
        // the next run.
        String attestationApiKey = RemoteConfigManager.getRemoteConfig().getString(RemoteConfigManager.attestationKey);

        SafetyNet
                .getClient(WAApplication.getAppInstance())
                .attest(attestation.getNonce(), attestationApiKey)
                .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.AttestationResponse response) {
                        // The JWS is stored in the same object that holds the nonce, so
                        // reportAttestation sends both together.
                        attestation.setSignedAttestationStatement(response.getJwsResult());
                        reportAttestation();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // When silent, a SafetyNet failure clears the stored attestation state
                        // through the same call that the server success path uses.
                        if (silent) ConfigPrefs.clearAttestation(WAApplication.getAppInstance());
                        String err = e.getLocalizedMessage();
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            // For ApiException the logged text is the exception message directly
                            // followed by the readable status code name, with no separator.
                            err = apiException.getMessage() + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode());
                            timber.log.Timber.i("Error: " + err);
                        }
                        // The error goes to the analytics event log as well as to Timber.
                        EventLogger.logEventWithData("Attestation",err);
                        timber.log.Timber.e(e);
                        if (!silent && listener != null)
                            listener.onCheckFailed(CheckKind.ATTESTATION, "Failed to check device");
                    }
                });
    }

    /**
     * Last step of the chain. A successful reply clears the stored attestation state, and every
     * branch reaches the listener only when silent is false.
     */
    private void reportAttestation() {
        apiService.checkAttestation(attestation).enqueue(new ResponseCallback<Void>(null) {
            @Override
            protected void showError(String code, String message) {
                if (!silent && listener != null)
                    listener.onCheckFailed(CheckKind.ATTESTATION, "Failed to check device");
            }

            @Override
            protected void onSuccess(Response<Void> response) {
                super.onSuccess(response);
                ConfigPrefs.clearAttestation(WAApplication.getAppInstance());
                if (!silent && listener != null)
                    listener.onCheckFailed(CheckKind.ATTESTATION, "Failed to check device");

            }

            @Override
            protected void handleNetworkError(Throwable t) {
                if (!silent && listener != null)
                    listener.onCheckFailed(CheckKind.ATTESTATION, "Failed to check device");
            }
        });
    }

    /**
     * First step of the chain. Only a successful reply continues to attestDevice, and errors or
     * network failures end the chain.
     */
    private void fetchNonce() {
        apiService.getNonce().enqueue(new ResponseCallback<AttestationData>(null) {
            @Override
            protected void showError(String code, String message) {
                if (!silent && listener != null)
                    listener.onCheckFailed(CheckKind.ATTESTATION, "Failed to check device");
            }

            @Override
            protected void onSuccess(Response<AttestationData> response) {
                super.onSuccess(response);
                // The response body becomes the shared attestation object that the next two steps
                // read and fill.
                attestation = response.body();
                attestDevice();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                if (!silent && listener != null)
                    listener.onCheckFailed(CheckKind.ATTESTATION, "Failed to check device");
            }
        });
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For any other code it logs the code, and it
     * records the readable error string only when the user can resolve the error.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(WAApplication.getAppContext());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                errorMessage = googleAPI.getErrorString(result);
            }
            timber.log.Timber.e(new Throwable("Google Play services : " + result + " " + errorMessage));
            return false;
        }
        return true;
    }

    // Heuristic check of build properties for known emulator values
    private static boolean isEmulator() {
        boolean result = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
        if (result)
            timber.log.Timber.e(new Throwable("Emulator"));
        return result;
    }

    @Override
    void run() {
        // An emulator match only logs an event, and only in non-release builds. It never fails the
        // check.
        if (isEmulator() && !BuildMode.isRelease())
            EventLogger.logEvent("Epf4Td54");

        if (checkPlayServices()) {
            // When attestation has not expired, the check passes with no network or SafetyNet
            // calls.
            if (ConfigPrefs.isAttestationExpired(WAApplication.getAppInstance())) {
                fetchNonce();

                // The pass is reported before the nonce reply arrives, so a later failure in the
                // chain does not undo it.
                if (silent && listener != null) listener.onCheckPassed();
            } else {
                if (listener != null) listener.onCheckPassed();
            }
        } else {
            // IntegrityChecker answers a GOOGLE_PLAY_SERVICE failure by offering the Play services
            // store page.
            if (listener != null)
                listener.onCheckFailed(CheckKind.GOOGLE_PLAY_SERVICE, WAApplication.getAppInstance().getString(R.string.update_google_play_services) + " " + errorMessage);
        }
    }
}
