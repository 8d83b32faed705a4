/*
 * Finishes the media upload chain after the Firebase custom-token sign-in started by
 * CustomTokenCallback. On success it chooses the images or videos bucket and prefix from cached
 * settings by shot type, then calls uploadMediaToBucket with everything the callback stored. On
 * failure it reports CONNECTION_ERROR together with the sign-in exception.
 */
package co.welmevia.service.upload;

import co.welmevia.app.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import app.actions.AppActions;
import app.upload.UploadSession;
import app.model2.ShotType;

class SignInCompleteListener implements OnCompleteListener<AuthResult> {
    final CustomTokenCallback outer;
    final UploadSession session;

    SignInCompleteListener(CustomTokenCallback outer, UploadSession session) {
        this.outer = outer;
        this.session = session;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            timber.log.Timber.d("signInWithCustomToken:success");
            // This follows the same rule as the upload type in uploadMedia: PHOTO_SHOT uses the
            // image settings and any other type uses the video settings. Both lookups here must
            // stay in step with that rule.
            final String bucket = outer.shotType.equals(ShotType.PHOTO_SHOT)
                    ? AppActions.getCachedSettings().getImages().getRawBucketName()
                    : AppActions.getCachedSettings().getVideos().getRawBucketName();
            final String folder = outer.shotType.equals(ShotType.PHOTO_SHOT)
                    ? AppActions.getCachedSettings().getImages().getRawPrefix()
                    : AppActions.getCachedSettings().getVideos().getRawPrefix();
            outer.uploader.uploadMediaToBucket(outer.share, outer.shareMedia, bucket, folder, outer.shotType, outer.path, session, outer.callback);
        } else {
            timber.log.Timber.w("signInWithCustomToken:failure" , task.getException());
            outer.callback.onError(outer.shareMedia, "CONNECTION_ERROR", outer.uploader.context.getString(R.string.no_connection), task.getException());
        }
    }
}
