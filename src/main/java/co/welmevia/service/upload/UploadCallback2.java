/*
 * Reports a media upload's result: the share on success, or the failed item with a status, a
 * message and the cause.
 */
package co.welmevia.service.upload;

import app.model2.Share;
import app.model2.ShareMedia;

public interface UploadCallback2 {
    public void onSuccess(Share share);
    public void onError(ShareMedia shareMedia, String status, String message, Throwable t);
}
