/*
 * Starts exporting a media item's edits once its source file passes the check, with
 * EditStepListener receiving the result.
 */
package co.welmevia.service.upload;

import app.fileid.FileIdChecker;
import app.fileid.ProcessResult;
import app.model2.Share;
import app.model2.ShareMedia;
import app.util.MediaFiles;

import co.welmevia.mediaeditor.ShotExporter;

class EditStep implements FileIdChecker.ResultCallback {
    final UploadService service;
    final ShareMedia media;
    final Share share;

    EditStep(UploadService service, ShareMedia media, Share share) {
        this.service = service;
        this.media = media;
        this.share = share;
    }

    @Override
    public void onResult(ProcessResult processResult) {
        timber.log.Timber.i("UploadService Edit start " + media.getLocalMediaUrl());
        // Earlier edited output is deleted first, so the export starts with no file at that path.
        MediaFiles.deleteFile(MediaFiles.getEditedPath(media));
        ShotExporter.export(service.getApplicationContext(), media, new EditStepListener(this));
    }
}
