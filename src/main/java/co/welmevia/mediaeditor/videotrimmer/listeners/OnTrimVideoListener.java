/*
 * Callbacks a trimming caller receives: start, result Uri, cancel, and error message.
 */
package co.welmevia.mediaeditor.videotrimmer.listeners;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimStarted();

    void onResult(Uri uri);

    void onCancel();

    void onError(String message);
}
