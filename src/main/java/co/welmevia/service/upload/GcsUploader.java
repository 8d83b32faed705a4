/*
 * Uploads local files to Cloud Storage buckets through Firebase after getting an upload session
 * from the backend. Profile, checkpoint and user-photo uploads enqueue a Retrofit call that passes
 * through GcsTokenCallback and GcsSignInListener and ends in uploadFileToBucket. Media uploads go
 * through ApiRequests.submitReport, CustomTokenCallback and SignInCompleteListener and end in
 * uploadMediaToBucket. Each path signs in with the session's custom token before writing, and
 * bucket and folder come from cached settings.
 */
package co.welmevia.service.upload;

import android.content.Context;
import android.net.Uri;

import co.welmevia.application.WAApplication;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.actions.ApiRequests;
import app.actions.AppActions;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.auth.ChallengeResponse;
import app.upload.UploadSession;
import app.upload.UploadType;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.image.UploadMetadata;
import app.util.MediaFiles;
import app.util.MediaManager;
import app.util.PrefsStore;

import java.io.File;

import retrofit2.Call;

public class GcsUploader implements UploadManager{

    /**
     * The callback classes read this to load the localized no-connection string.
     */
    Context context;
    /**
     * The callbacks sign in through this shared FirebaseAuth instance before any upload starts.
     */
    FirebaseAuth auth = FirebaseAuth.getInstance();

    /**
     * Only uploadMediaToBucket sets this, and each call replaces it, so it holds the most recent
     * media upload.
     */
    private UploadTask currentTask;

    public GcsUploader(Context context) {
        this.context = context;
    }

    /**
     * Bucket and folder are resolved before the call and carried by the callback until sign-in
     * completes.
     */
    private void enqueue(final UploadRequest request, Call<UploadSession> call, String bucket, final String folder, final UploadCallback callback) {
        call.enqueue(new GcsTokenCallback(this, null, request, bucket, folder, callback));
    }

    void uploadFileToBucket(final UploadRequest request, String bucket, String folder, final UploadSession session, final UploadCallback callback) {
        // The object name joins the folder prefix, the session public id and the file extension
        // with no separator added, so the prefix must end with its own separator. For example,
        // folder "raw/", id "abc" and extension ".jpg" give "raw/abc.jpg".
        String fileName = folder + session.getPublicId() +
                MediaFiles.getExtensionWithDot(request.getPath());

        FirebaseStorage firebaseStorage = FirebaseStorage
                .getInstance("gs://" + bucket);
        StorageReference firebaseStorageReference = firebaseStorage
                .getReference();

        Uri file = Uri.fromFile(new File(request.getPath()));
        StorageMetadata metadata = UploadMetadata.buildProfileStorageMetadata(request);

        UploadTask uploadTask = firebaseStorageReference.child(fileName).putFile(file,metadata);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Progress is a percentage and is only logged. For example, 512 of 2048 bytes
                // gives 25.0.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                        .getTotalByteCount();
                timber.log.Timber.d("Upload is " + progress + "% done");
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                timber.log.Timber.d("Upload is paused");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                timber.log.Timber.e("Upload failed", e);
                // The exception is only logged; the callback receives the fixed text "Upload
                // Error".
                callback.onError("Upload Error");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                timber.log.Timber.i("GCS Profile Upload success");
                // The request's caption is overwritten with the session public id, so the callback
                // receives the request carrying the stored object's id.
                request.setCaption(session.getPublicId());
                callback.onSuccess(request);
            }
        });
    }

    /**
     * Follows the same naming and upload steps as uploadFileToBucket. The metadata comes from the
     * media item, and the task is remembered so stop() can cancel it.
     */
    void uploadMediaToBucket(final Share share, final ShareMedia shareMedia, String bucket, String folder, final ShotType shotType, String path, final UploadSession session, final UploadCallback2 callback) {
        String fileName = folder + session.getPublicId() + MediaFiles.getExtensionWithDot(path);

        FirebaseStorage firebaseStorage    = FirebaseStorage.getInstance("gs://" + bucket);
        StorageReference firebaseStorageReference = firebaseStorage.getReference();

        Uri file = Uri.fromFile(new File(path));
        StorageMetadata metadata = UploadMetadata.buildStorageMetadata(shareMedia);
        UploadTask uploadTask = firebaseStorageReference.child(fileName).putFile(file,metadata);
        currentTask = uploadTask;
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                        .getTotalByteCount();
                timber.log.Timber.d("Upload is " + progress + "% done");
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                timber.log.Timber.d("Upload is paused");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                timber.log.Timber.e("Upload failed" , e);
                // Failures here report status GCS_ERROR and attach the exception.
                callback.onError(shareMedia, "GCS_ERROR", "Upload Error", e);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                timber.log.Timber.i("GCS Upload success"+shotType);
                // The public id is stored on the media item and persisted through MediaManager
                // before the share is reported as done.
                shareMedia.setAwsId(session.getPublicId());
                MediaManager.updateItem(shareMedia);

                callback.onSuccess(share);
            }
        });
    }

    @Override
    public void uploadUserPhoto(UploadRequest request, UploadCallback callback) {
        ShotApiService apiService =
                RetrofitClient.getRetrofit().create(ShotApiService.class);
        // Requesting the session needs the token of a stored join result. When none is stored,
        // nothing is enqueued and the callback is never called.
        ChallengeResponse joinResult = PrefsStore.getJoinResult(WAApplication.getAppContext());
        if (joinResult != null) {
            enqueue(request, apiService.getJoinGcs(joinResult.getToken()), AppActions.getCachedSettings().getCheckpoint().getRawBucketName(), AppActions.getCachedSettings().getCheckpoint().getRawPrefix(), callback);
        }
    }

    @Override
    public void uploadCheckpoint(UploadRequest request, UploadCallback callback) {
        ShotApiService apiService =
                RetrofitClient.getRetrofit().create(ShotApiService.class);

        enqueue(request, apiService.getGcsInfo(UploadType.CHECKPOINT),
                AppActions.getCachedSettings().getCheckpoint().getRawBucketName(),
                AppActions.getCachedSettings().getCheckpoint().getRawPrefix(),
                callback);

    }

    @Override
    public void uploadMedia(final Share share, final ShareMedia shareMedia, final ShotType shotType, final String path, final UploadCallback2 callback) {
        // Only PHOTO_SHOT maps to an image upload; every other shot type is sent as a video
        // upload.
        UploadType uploadType = shotType == ShotType.PHOTO_SHOT ? UploadType.IMAGES : UploadType.VIDEOS;
        ApiRequests.submitReport(uploadType,
                new CustomTokenCallback(this,shotType,share,shareMedia,path,callback));

    }

    @Override
    public void uploadProfilePhoto(UploadRequest request, UploadCallback callback) {
        ShotApiService apiService =
                RetrofitClient.getRetrofit().create(ShotApiService.class);

        enqueue(request, apiService.getGcsInfo(UploadType.PROFILE),
                AppActions.getCachedSettings().getProfile().getRawBucketName(),
                AppActions.getCachedSettings().getProfile().getRawPrefix(),
                callback);
    }

    @Override
    public void stop() {
        // Only the latest media task is cancelled here, because profile, checkpoint and user-photo
        // tasks are never stored.
        if (currentTask != null) {
            currentTask.cancel();
        }
    }
}
