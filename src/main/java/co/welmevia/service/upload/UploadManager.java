/*
 * Defines the upload operations. Three request-based photo uploads report through UploadCallback,
 * a media upload reports through UploadCallback2, and stop() cancels work in progress.
 */
package co.welmevia.service.upload;

import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;

public interface UploadManager {
    public void uploadUserPhoto(UploadRequest request, UploadCallback callback);

    public void uploadCheckpoint(UploadRequest request, UploadCallback callback);

    public void uploadMedia(Share share, ShareMedia shareMedia, ShotType shotType, String path, UploadCallback2 callback);

    public void uploadProfilePhoto(UploadRequest request, UploadCallback callback);

    public void stop();

}
