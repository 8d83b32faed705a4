/*
 * Follows one request-based file transfer and reports it to the UploadCallback held by its
 * UploadRequestCallback owner.
 */
package co.welmevia.service.upload;

import co.welmevia.app.R;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import app.image.aws.S3TransferHelper;
import app.upload.UploadSession;

class UploadRequestListener implements TransferListener {
    final UploadRequestCallback owner;
    final UploadSession session;
    final String key;

    UploadRequestListener(UploadRequestCallback owner, UploadSession session, String key) {
        this.owner = owner;
        this.session = session;
        this.key = key;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        timber.log.Timber.d("XXXXXXSTATE" + state);
        // The session's public id is stored as the request's caption before onSuccess, so the
        // caller receives it. The saved tags are applied to the key only after the callback
        // returns.
        if (state.equals(TransferState.COMPLETED)) {
            owner.request.setCaption(session.getPublicId());
            owner.callback.onSuccess(owner.request);
            S3TransferHelper.applyTags(key, owner.tags);
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Used only for logging; e.g. 512 of 2048 bytes is logged as %25 - 2 KB.
        double progress = (double) bytesCurrent / (double) bytesTotal * 100;
        timber.log.Timber.d(" uploading onProgress %" + Math.round(progress)
                + " - " + (bytesTotal / 1024) + " KB");
    }

    @Override
    public void onError(int id, Exception ex) {
        // The caller gets only the generic failed-upload text; the exception itself is only
        // logged.
        timber.log.Timber.e(ex, "Profile upload " + id);
        owner.callback.onError(owner.uploader.context.getString(
                R.string.err_failed_upload));
    }
}
