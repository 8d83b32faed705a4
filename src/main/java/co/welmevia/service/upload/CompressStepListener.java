/*
 * Receives the compression outcome for one CompressStep. Both outcomes end in startUpload, so a
 * failed compression does not stop the media from being uploaded.
 */
package co.welmevia.service.upload;

import app.compress.CompressListener;
import app.compress.CompressPreset;
import app.compress.ImageSize;
import app.fileid.FileChecksum;
import app.fileid.FileIdChecker;
import app.util.MediaFiles;

class CompressStepListener implements CompressListener {
    final CompressStep owner;

    CompressStepListener(CompressStep owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Exception e) {

        timber.log.Timber.i("UploadService Compress fail" + owner.sourcePath);
        timber.log.Timber.e(e, "Path: " + owner.sourcePath);

        // On failure the state becomes 5 and any compressed output is removed. Upload then falls
        // back to the edited file (false).
        owner.media.getUploadStatus().setUploadState(5);
        MediaFiles.deleteFile(MediaFiles.getCompressedPath(owner.media));
        owner.service.saveCompressedMedia(owner.media, owner.imageSize, null, 0L);
        owner.service.startUpload(owner.share, owner.media, owner.shotType, false);
    }

    @Override
    public void onSuccess(String path,
                          long compressTime, CompressPreset preset, ImageSize imageSize) {

        timber.log.Timber.i("UploadService Compress success " + path);
        // The checksum comes from the owner's compressedPath, not from the path reported here. It
        // is added to the media before the state moves to 6 and the compressed copy is uploaded.
        FileChecksum attr = FileIdChecker.generateFileId(owner.compressedPath);
        owner.media.addFileCs(attr);
        owner.media.getUploadStatus().setUploadState(6);
        owner.service.saveCompressedMedia(owner.media, imageSize, preset, compressTime);
        owner.service.startUpload(owner.share, owner.media, owner.shotType, true);
    }
}
