/*
 * Uploads files to S3 buckets named in the cached app settings, in two ways. Request-based uploads
 * (user photo, profile photo, checkpoint) fetch an upload session through the API and pass the
 * reply to UploadRequestCallback, which starts the transfer and reports through UploadCallback.
 * Share media uploads fetch a session, pick the image or video bucket by shot type, start the
 * transfer here and report through UploadCallback2. Both ways store the newest TransferUtility in
 * a shared field, so stop can cancel its transfers.
 */
package co.welmevia.service.upload;

import android.content.Context;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.Tag;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.image.UploadMetadata;
import app.image.aws.S3TransferHelper;
import app.model.auth.ChallengeResponse;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.upload.UploadSession;
import app.util.MediaFiles;
import app.util.MediaManager;
import app.util.PrefsStore;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class S3Uploader implements UploadManager {

    /**
     * Set only by UploadRequestCallback. stop treats 0 as no transfer to cancel by id.
     */
    int lastTransferId;
    /**
     * Each new transfer replaces this utility, so stop reaches only the most recent one.
     */
    TransferUtility transferUtility;
    Context context;
    /**
     * Set by uploadMedia and read by uploadFile's transfer listener when each event fires. A later
     * uploadMedia call therefore also redirects transfers that are already running.
     */
    private UploadCallback2 listener;

    public S3Uploader(Context context) {
        this.context = context;
    }

    /**
     * The tags are built from the request now and carried in the callback, which applies them
     * after the transfer completes. The session call is enqueued, so this returns before any
     * upload starts.
     */
    private void requestUpload(final UploadRequest request,
                               Call<UploadSession> requestCall, final String baseApi,
                               final String basePath, final UploadCallback callback) {

        List<Tag> tags = UploadMetadata.buildUploadTags(request);

        requestCall.enqueue(new UploadRequestCallback(this, null, request, basePath, baseApi,
                callback, tags));
    }

    private void uploadFile(final Share share,
                            final ShareMedia media, final String baseApi,
                            final String basePath, final ShotType shotType,
                            String path, final UploadSession session) {
        // The key is basePath, then the session's public id, then the path's extension with its
        // dot.
        transferUtility = S3TransferHelper.createTransferUtility(session);
        File file = new File(path);
        final String key =
                basePath + session.getPublicId() + MediaFiles.getExtensionWithDot(path);
        TransferObserver observer = transferUtility.upload(baseApi, key, file);
        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                timber.log.Timber.i("TransferState " + state);
                // Only COMPLETED is acted on; other states are only logged. The public id becomes
                // the media's AWS id and is saved before tags are built from the updated media.
                if (state.equals(TransferState.COMPLETED)) {

                    timber.log.Timber.i("UploadService Upload success");
                    timber.log.Timber.i(shotType + " uploading onSuccess");

                    media.setAwsId(session.getPublicId());
                    MediaManager.updateItem(media);

                    List<Tag> tags = UploadMetadata.buildTags(media);
                    S3TransferHelper.applyTags(key, tags);

                    listener.onSuccess(share);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Used only for logging; e.g. 3 of 4 bytes gives 75.0. The division is in double,
                // so a zero total gives NaN or infinity rather than an exception.
                double progress = (double) bytesCurrent / (double) bytesTotal * 100;

                timber.log.Timber.d(shotType + " uploading onProgress %" + Math.round(progress)
                        + " - " + (bytesTotal / 1024) + " KB");
            }

            @Override
            public void onError(int id, Exception ex) {
                timber.log.Timber.i("UploadService Upload error");
                timber.log.Timber.e(ex, "UploadService Transfer onError " + id);
                listener.onError(media, "AWS_ERROR", "Upload Error", ex);
            }
        });
    }

    @Override
    public void uploadUserPhoto(UploadRequest uploadRequest, UploadCallback callback) {
        ShotApiService shotApiService =
                RetrofitClient.getRetrofit().create(ShotApiService.class);
        ChallengeResponse joinResult =
                PrefsStore.getJoinResult(WAApplication.getAppContext());

        // User photo uploads need a stored join result for the token; without one, no request is
        // made.
        if (joinResult != null) {
            Call<UploadSession> registrationCall =
                    shotApiService.getJoinSts(joinResult.getToken());

            // User photo and profile photo uploads share the profile storage bucket and base path.
            String profileBaseApi = AppActions.getCachedSettings().getProfile().getRawBucketName();
            String profileBasePath = AppActions.getCachedSettings().getProfile().getRawPrefix();
            requestUpload(uploadRequest, registrationCall, profileBaseApi, profileBasePath,
                    callback);
        }
    }

    @Override
    public void uploadProfilePhoto(UploadRequest uploadRequest, UploadCallback callback) {
        ShotApiService shotApiService =
                RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<UploadSession> registrationCall = shotApiService.getSts();

        String avatarBaseApi = AppActions.getCachedSettings().getProfile().getRawBucketName();
        String avatarBasePath = AppActions.getCachedSettings().getProfile().getRawPrefix();
        requestUpload(uploadRequest, registrationCall, avatarBaseApi, avatarBasePath, callback);
    }

    /**
     * uploaderCallback is stored as the listener first, so the transfer callbacks in uploadFile
     * can report to it. Session errors go to uploaderCallback directly.
     */
    @Override
    public void uploadMedia(final Share share, final ShareMedia media,
                            final ShotType shotType, final String path,
                            final UploadCallback2 uploaderCallback) {

        this.listener = uploaderCallback;
        final ShotApiService shotApiService =
                RetrofitClient.getRetrofit().create(ShotApiService.class);

        final Call<UploadSession> registrationCall = shotApiService.getSts();
        registrationCall.enqueue(new ResponseCallback<UploadSession>(null) {
            @Override
            public void onSuccess(Response<UploadSession> response) {
                UploadSession session = response.body();
                // PHOTO_SHOT uses the images bucket and prefix; every other shot type uses the
                // videos ones.
                String baseApi = shotType.equals(ShotType.PHOTO_SHOT) ?
                        AppActions.getCachedSettings().getImages().getRawBucketName() :
                        AppActions.getCachedSettings().getVideos().getRawBucketName();
                String basePath = shotType.equals(ShotType.PHOTO_SHOT) ?
                        AppActions.getCachedSettings().getImages().getRawPrefix() :
                        AppActions.getCachedSettings().getVideos().getRawPrefix();
                uploadFile(share, media, baseApi, basePath, shotType, path, session);
            }

            @Override
            protected void showError(String errCode, String errMsg) {

                timber.log.Timber.e("UploadService Upload fail " + errMsg);
                // Server errors pass the code and message through unchanged, with no throwable.
                uploaderCallback.onError(media, errCode, errMsg, null);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                timber.log.Timber.e("UploadService Upload error");
                timber.log.Timber.e(t);
                // Network failures report CONNECTION_ERROR with the localized no-connection text
                // and keep the throwable.
                uploaderCallback.onError(media, "CONNECTION_ERROR",
                        WAApplication.getAppInstance().getString(R.string.no_connection), t);
            }
        });
    }

    @Override
    public void uploadCheckpoint(UploadRequest uploadRequest, UploadCallback callback) {
        ShotApiService shotApiService =
                RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<UploadSession> registrationCall = shotApiService.getSts();

        String documentBaseApi = AppActions.getCachedSettings().getCheckpoint().getRawBucketName();
        String documentBasePath = AppActions.getCachedSettings().getCheckpoint().getRawPrefix();
        requestUpload(uploadRequest, registrationCall, documentBaseApi, documentBasePath, callback);
    }

    @Override
    public void stop() {
        if (transferUtility != null) {
            transferUtility.cancelAllWithType(TransferType.ANY);
        }
        if (transferUtility != null && lastTransferId != 0) {
            transferUtility.cancel(lastTransferId);
        }
    }
}
