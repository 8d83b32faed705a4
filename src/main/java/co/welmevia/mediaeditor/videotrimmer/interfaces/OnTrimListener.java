/*
 * Trim progress callbacks; VideoTrimmer calls onStart first and onFinish last.
 */
package co.welmevia.mediaeditor.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimListener {
    void onStart();

    void onSuccess(Uri uri);

    void onError(String message);

    void onFinish();
}
