/*
 * Handles the end of an edit export. Failure marks the media failed with EDIT_MEDIA_ERROR; success
 * records the exported file's checksum and moves on to compression.
 */
package co.welmevia.service.upload;

import app.fileid.FileChecksum;
import app.fileid.FileIdChecker;
import app.util.MediaFiles;
import app.util.MediaManager;

import co.welmevia.mediaeditor.ShotProcessListener;

class EditStepListener implements ShotProcessListener {
    final EditStep owner;

    EditStepListener(EditStep owner) {
        this.owner = owner;
    }

    @Override
    public void onError(String message) {

        timber.log.Timber.i("UploadService Edit fail " + owner.media.getLocalMediaUrl());
        timber.log.Timber.e(new Throwable(message));
        MediaFiles.deleteFile(MediaFiles.getEditedPath(owner.media));
        owner.media.getUploadStatus().setUploadState(2);
        owner.service.failMedia(owner.media, "EDIT_MEDIA_ERROR", "Edit Error", null);
    }

    @Override
    public void onSuccess(String path) {
        timber.log.Timber.i("UploadService Edit success " + owner.media.getLocalMediaUrl());
        FileChecksum attr = FileIdChecker.generateFileId(path);
        owner.media.addFileCs(attr);
        // editThenUpload reads state 3 to skip a repeat export on a later run. Passing true makes
        // compression read from the edited path.
        owner.media.getUploadStatus().setUploadState(3);
        MediaManager.updateItem(owner.media);
        owner.service.compressThenUpload(owner.share, owner.media, true);
    }
}
