/*
 * Handles the backend response that issues an upload session for request-based uploads. A
 * successful body supplies the custom token for Firebase sign-in, and GcsSignInListener then reads
 * this object's fields to continue. Server errors forward their message to the callback, while
 * network failures are logged and replaced by the localized no-connection text.
 */
package co.welmevia.service.upload;

import co.welmevia.app.R;

import app.api.ResponseCallback;
import app.upload.UploadSession;
import app.ui.base.Navigator;

import retrofit2.Response;

class GcsTokenCallback extends ResponseCallback<UploadSession> {
    final GcsUploader uploader;
    final UploadRequest request;
    final String bucket;
    final String folder;
    final UploadCallback callback;

    GcsTokenCallback(GcsUploader uploader, Navigator navigator, UploadRequest request, String bucket, String folder, UploadCallback callback) {
        super(navigator);
        this.uploader = uploader;
        this.request = request;
        this.bucket = bucket;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    protected void showError(String code, String message) {
        timber.log.Timber.e("getGCSCustomToken:failure: %s", message);
        callback.onError(message);
    }

    @Override
    public void onSuccess(Response<UploadSession> response) {
        // The session both authenticates the sign-in here and later names the uploaded object
        // through its public id.
        final UploadSession session = response.body();
        uploader.auth.signInWithCustomToken(session.getToken())
                .addOnCompleteListener(new GcsSignInListener(this, session));
    }

    @Override
    protected void handleNetworkError(Throwable error) {
        timber.log.Timber.e("getGCSCustomToken:failure: %s", error.getLocalizedMessage());
        callback.onError(uploader.context.getString(R.string.no_connection));
    }
}
