/*
 * Starts the media upload chain once the report request returns an upload session. It signs into
 * Firebase with the session token and hands the stored share, media, shot type and path to
 * SignInCompleteListener, which picks the bucket and uploads.
 */
package co.welmevia.service.upload;

import co.welmevia.app.R;

import app.actions.ApiRequests.ReportCallback;
import app.upload.UploadSession;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;

class CustomTokenCallback implements ReportCallback {
    final GcsUploader uploader;
    final ShotType shotType;
    final Share share;
    final ShareMedia shareMedia;
    final String path;
    final UploadCallback2 callback;

    CustomTokenCallback(GcsUploader uploader, ShotType shotType, Share share, ShareMedia shareMedia, String path, UploadCallback2 callback) {
        this.uploader = uploader;
        this.shotType = shotType;
        this.share = share;
        this.shareMedia = shareMedia;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void onError(String error) {
        // there was an error
        timber.log.Timber.e("getGCSCustomToken:failure: %s",error);
        // The raw error text is only logged. The callback gets status CONNECTION_ERROR, the
        // localized no-connection text and no throwable.
        callback.onError(shareMedia,"CONNECTION_ERROR",uploader.context.getString(R.string.no_connection),null);
    }

    @Override
    public void onSuccess(final UploadSession session) {
        uploader.auth.signInWithCustomToken(session.getToken())
                .addOnCompleteListener(new SignInCompleteListener(this, session));
    }
}
