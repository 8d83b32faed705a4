/*
 * Handles the upload-session reply for a request-based upload and, on success, starts the file
 * transfer to the given bucket and key. UploadRequestListener then follows the transfer. The new
 * TransferUtility and transfer id are written back into the S3Uploader so its stop can cancel
 * them. Errors reach the caller's UploadCallback as the failed-upload text, with the server
 * message added after a line break for server errors.
 */
package co.welmevia.service.upload;

import co.welmevia.app.R;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import app.api.ResponseCallback;
import app.image.aws.S3TransferHelper;
import app.ui.base.Navigator;
import app.upload.UploadSession;
import app.util.MediaFiles;

import java.io.File;
import java.util.List;

import retrofit2.Response;

class UploadRequestCallback extends ResponseCallback<UploadSession> {
    final S3Uploader uploader;
    final UploadRequest request;
    final String keyPrefix;
    final String bucket;
    final UploadCallback callback;
    final List tags;

    UploadRequestCallback(S3Uploader uploader, Navigator view,
                          UploadRequest request, String basePath, String bucket,
                          UploadCallback callback, List tags) {
        super(view);
        this.uploader = uploader;
        this.request = request;
        // Holds the base path that is passed in, used as the start of each object key.
        this.keyPrefix = basePath;
        this.bucket = bucket;
        this.callback = callback;
        this.tags = tags;
    }

    @Override
    protected void showError(String errCode, String errMsg) {
        callback.onError(uploader.context.getString(R.string.err_failed_upload)
                + "\n" + errMsg);
    }

    @Override
    public void onSuccess(Response<UploadSession> response) {
        UploadSession session = response.body();
        uploader.transferUtility = S3TransferHelper.createTransferUtility(session);
        File file = new File(request.getPath());

        // The object key joins the prefix, the session's public id and the source path's extension
        // with its dot.
        final String key = keyPrefix + session.getPublicId() + MediaFiles
                .getExtensionWithDot(request.getPath());
        TransferObserver observer = uploader.transferUtility.upload(bucket, key, file);
        uploader.lastTransferId = observer.getId();
        observer.setTransferListener(new UploadRequestListener(this, session, key));
    }

    @Override
    protected void handleNetworkError(Throwable t) {
        callback.onError(uploader.context.getString(R.string.err_failed_upload));
    }
}
