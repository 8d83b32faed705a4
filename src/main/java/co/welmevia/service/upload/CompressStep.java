/*
 * Runs the compression stage of one media upload after its file check passes, then hands the media
 * to the service's upload step. Its fields hold what the stage needs, so CompressStepListener can
 * reach them through its owner when compression finishes later.
 */
package co.welmevia.service.upload;

import app.compress.ImageSize;
import app.compress.VideoCompressor;
import app.fileid.FileIdChecker;
import app.fileid.ProcessResult;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.util.MediaFiles;

class CompressStep implements FileIdChecker.ResultCallback {
    final UploadService service;
    final String sourcePath;
    final ShareMedia media;
    final ShotType shotType;
    final ImageSize imageSize;
    final String compressedPath;
    final Share share;

    CompressStep(UploadService service, String path, ShareMedia media,
                 ShotType shotType, ImageSize imageSize, String compressedPath, Share share) {
        this.service = service;
        this.sourcePath = path;
        this.media = media;
        this.shotType = shotType;
        this.imageSize = imageSize;
        this.compressedPath = compressedPath;
        this.share = share;
    }

    @Override
    public void onResult(ProcessResult processResult) {

        timber.log.Timber.i("UploadService Compress start " + sourcePath);
        // Removes any earlier compressed output at the path the compressor will write.
        MediaFiles.deleteFile(MediaFiles.getCompressedPath(media));

        boolean compressStarted = VideoCompressor.compressMedia(service.getApplicationContext(),
                shotType, sourcePath, MediaFiles.getCompressedPath(media), imageSize,
                new CompressStepListener(this));

        // nothing to compress: upload the source file as it is
        if (!compressStarted) {
            // When compression does not start, the state is still set to 6 and the media is saved
            // with no preset and zero compression time. Passing false makes startUpload send the
            // edited-file path.
            media.getUploadStatus().setUploadState(6);
            service.saveCompressedMedia(media, imageSize, null, 0L);
            service.startUpload(share, media, shotType, false);
        }
    }
}
