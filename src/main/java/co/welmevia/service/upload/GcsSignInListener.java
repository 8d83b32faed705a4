/*
 * Runs after the Firebase custom-token sign-in for profile, checkpoint and user-photo uploads. On
 * success it starts the file upload using the request, bucket and folder held by the
 * GcsTokenCallback that created it. Otherwise it reports the localized no-connection message.
 */
package co.welmevia.service.upload;

import co.welmevia.app.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import app.upload.UploadSession;

class GcsSignInListener implements OnCompleteListener<AuthResult> {
    final GcsTokenCallback outer;
    final UploadSession session;

    GcsSignInListener(GcsTokenCallback outer, UploadSession session) {
        this.outer = outer;
        this.session = session;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            timber.log.Timber.d("signInWithCustomToken:success");
            // The session is passed on because its public id names the stored file.
            outer.uploader.uploadFileToBucket(outer.request, outer.bucket, outer.folder, session, outer.callback);
        } else {
            timber.log.Timber.w("signInWithCustomToken:failure", task.getException());
            outer.callback.onError(outer.uploader.context.getString(R.string.no_connection));
        }
    }
}
