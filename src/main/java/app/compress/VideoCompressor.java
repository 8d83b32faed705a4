/*
 * Compresses photos and videos to new files and reports the outcome through a CompressListener.
 * Photos are decoded and downscaled by Glide inside a BackgroundRunner task, written as JPEG and
 * rejected if the file is empty. Videos go to FFmpeg, which tries the presets in CompressCommands
 * in order until one gives a file smaller than the input. On success the software EXIF tag is
 * copied from input to output, and on failure the output is deleted before the error is reported.
 * compressMedia chooses between the two paths.
 */
package app.compress;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import app.fileid.ExifStamp;
import app.model2.ShotType;
import app.util.BackgroundRunner;
import app.util.MediaFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class VideoCompressor {
    /**
     * The three public methods differ only in the image preset they fetch. Each hands its work to
     * BackgroundRunner.runInThread, and the listener is called from inside that runnable.
     */
    public static void compress1920p(final Context context, final String inputPath, final String outputPath, final CompressListener listener) {
        BackgroundRunner.runInThread("Compression", new Runnable() {
            @Override
            public void run() {
                compressWith1920pPreset(context, inputPath, outputPath, listener);
            }
        });
    }

    public static void compress1080p(final Context context, final String inputPath, final String outputPath, final CompressListener listener) {
        BackgroundRunner.runInThread("Compression", new Runnable() {
            @Override
            public void run() {
                compressWith1080pPreset(context, inputPath, outputPath, listener);
            }
        });
    }

    public static void compress540p(final Context context, final String inputPath, final String outputPath, final CompressListener listener) {
        BackgroundRunner.runInThread("Compression", new Runnable() {
            @Override
            public void run() {
                compressWith540pPreset(context, inputPath, outputPath, listener);
            }
        });
    }

    private static void compressWith1920pPreset(Context context, String inputPath, String outputPath, CompressListener listener) {
        CompressPreset preset = CompressPresets.PRESETS.get(CompressPresets.preset1920);
        runCompression(context, inputPath, outputPath, preset, listener);
    }

    private static void compressWith1080pPreset(Context context, String inputPath, String outputPath, CompressListener listener) {
        CompressPreset preset = CompressPresets.PRESETS.get(CompressPresets.preset1080);
        runCompression(context, inputPath, outputPath, preset, listener);
    }

    private static void compressWith540pPreset(Context context, String inputPath, String outputPath, CompressListener listener) {
        CompressPreset preset = CompressPresets.PRESETS.get(CompressPresets.preset540);
        runCompression(context, inputPath, outputPath, preset, listener);
    }

    /**
     * Glide decodes the file to fit within size by size with CENTER_INSIDE and skips both caches.
     * get() blocks until the bitmap is ready, so this must not run on the main thread. For
     * example, a 4000x3000 photo with size 1920 comes back about 1920x1440, and that decoded size
     * is what is returned. A zero-byte output throws, so runCompression deletes it and reports an
     * error.
     */
    private static ImageSize compressBitmapToFile(Context context, String inputPath, final String outputPath, int
            imageQuality, int size) throws Exception {
        ImageSize imageSize;
        final File in = new File(inputPath);
        FileOutputStream fos = null;
        File out = new File(outputPath);

        RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(context).asBitmap();
        requestBuilder.load(in);
        Bitmap bitmap = requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().override(size, size)
                        .skipMemoryCache(true)
                        .downsample(DownsampleStrategy.CENTER_INSIDE)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .submit()
                .get();

        imageSize = new ImageSize(bitmap.getWidth(), bitmap.getHeight());

        try {
            fos = new FileOutputStream(out.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, fos);
            fos.flush();
            // Closed here and again in finally, and the second close covers the case where
            // compress or flush throws.
            fos.close();

            long fileSize = MediaFiles.getFileSize(out.getPath());
            if (fileSize > 0) {
                ExifStamp.copySoftwareTag(inputPath, outputPath);
            } else {
                throw new Exception("0 File size");
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    timber.log.Timber.e(ex);
                }
            }
        }
        return imageSize;
    }

    /**
     * Deletes any old output first, so the size check never sees a stale file. The timing covers
     * only decode and encode, and any exception deletes the partial output and goes to onError.
     */
    private static void runCompression(Context context, String inputPath, String outputPath,
            CompressPreset preset, CompressListener listener) {
        try {
            MediaFiles.deleteFile(outputPath);

            long startTime = System.currentTimeMillis();
            ImageSize compressedSize = compressBitmapToFile(context, inputPath, outputPath, preset.getImageQuality(),
                    preset.getTargetSize());
            long finishTime = System.currentTimeMillis();

            listener.onSuccess(outputPath, finishTime - startTime, preset, compressedSize);
        } catch (Exception ex) {
            MediaFiles.deleteFile(outputPath);
            listener.onError(ex);
        }
    }

    /**
     * Photos always return true because the work is only queued. For video the result is whether
     * FFmpeg is supported, not whether compression succeeded, which arrives later through the
     * listener.
     */
    public static boolean compressMedia(final Context context, ShotType shotType, final String inputPath,
            final String outputPath,
            ImageSize imageSize, final CompressListener listener) {
        boolean isCompressed = true;
        if (shotType == ShotType.PHOTO_SHOT) {
            compress1920p(context, inputPath, outputPath, listener);
        } else {
            //In case of video compression we will try to use fallback approach
            isCompressed = compressVideoWithFallback(context, inputPath, outputPath, imageSize, listener);
        }
        return isCompressed;
    }


    /**
     * The command is joined and split on spaces into arguments, for example "-i in.mp4 -b 2000000
     * -s 540x960 out.mp4".
     */
    private static boolean compressVideoWithFfmpeg(final Context context,
            final String inputPath,
            final String outputPath, int originalWidth, int originalHeight,
            CompressPreset compressPreset,
            final CompressListener listener) {
        MediaFiles.deleteFile(outputPath);

        // When FFmpeg is unsupported nothing runs and no listener method is called, so the false
        // return is the only signal.
        final boolean isSupported = nl.bravobit.ffmpeg.FFmpeg.getInstance(context).isSupported();
        timber.log.Timber.i("FFMPEG Compress isSupported " + isSupported);
        if (isSupported) {
            nl.bravobit.ffmpeg.FFmpeg ffmpeg = nl.bravobit.ffmpeg.FFmpeg.getInstance(context);
            try {
                // For example, 1920x1080 with target 960 gives 960x540.
                final ImageSize outputSize = calculateOutputSize(originalWidth, originalHeight, compressPreset.getTargetSize());
                final String targetSize = String.valueOf(outputSize.getWidth()) + "x" + String.valueOf(outputSize.getHeight());
                String cmd = "-i " + inputPath + " " + compressPreset.getCompressCmd() + " " + targetSize + " " + outputPath;
                timber.log.Timber.i("FFMPEG Compress cmd" + cmd);
                ffmpeg.execute(cmd.split(" "), new nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler() {
                    // Set in onStart and read in onSuccess, so the timing relies on onStart coming
                    // first.
                    private long startTime;

                    @Override
                    public void onStart() {
                        startTime = System.currentTimeMillis();
                        timber.log.Timber.i("FFMPEG Compress onStart " + System.currentTimeMillis());
                    }

                    @Override
                    public void onProgress(String message) {
                        //No action needed
                    }

                    @Override
                    public void onFailure(String message) {
                        timber.log.Timber.e("FFMPEG Compress onFailure " + message);
                        MediaFiles.deleteFile(outputPath);
                        listener.onError(new Exception("FFMPEG Compress onFailure"));
                    }

                    @Override
                    public void onSuccess(String message) {
                        long msTime = System.currentTimeMillis() - startTime;
                        timber.log.Timber.i("FFMPEG Compress process time:" + (System.currentTimeMillis() - startTime));

                        timber.log.Timber.i("FFMPEG Compress onSuccess");
                        ExifStamp.copySoftwareTag(inputPath, outputPath);
                        // Reports the computed target size, not one read back from the file.
                        listener.onSuccess(outputPath, msTime, compressPreset, outputSize);
                    }

                    @Override
                    public void onFinish() {
                        //No action needed
                    }
                });
            } catch (Exception ex) {
                // With the fallback listener, an error here moves on to the next preset.
                listener.onError(ex);
            }
        }

        return isSupported;
    }

    /**
     * Wraps the caller's listener in one that walks CompressCommands.commands. A run counts as
     * success only if both files exist, are non-empty and the output is strictly smaller.
     * Otherwise, as on any error, the next preset runs on the same paths, and after the last one
     * the final error reaches the caller. The return value only tells whether the first attempt
     * could start.
     */
    public static boolean compressVideoWithFallback(final Context context,
                                                    final String inputPath,
                                                    final String outputPath, final ImageSize imageSize,
                                                    final CompressListener listener) {
        CompressListener compressListener = new CompressListener() {
            // Shared across attempts because the same listener instance is passed as this to each
            // retry.
            int presetIndex = 0;

            private boolean isOutputSmaller(String inputPath, String outputPath) {
                boolean isOutputSmaller = false;
                File inputFile = new File(inputPath);
                File outputFile = new File(outputPath);

                if (inputFile.exists() && outputFile.exists()) {
                    long inputLength = inputFile.length();
                    long outputLength = outputFile.length();

                    if (inputLength > 0 && outputLength > 0) {
                        isOutputSmaller = inputLength > outputLength;
                    }
                }

                return isOutputSmaller;
            }

            @Override
            public void onSuccess(String outputPath, long msTime, CompressPreset compressPreset, ImageSize imageSize) {
                if (isOutputSmaller(inputPath, outputPath)) {
                    listener.onSuccess(outputPath, msTime, compressPreset, imageSize);
                } else {
                    onError(new Exception("Compressed video is bigger than input video"));
                }
            }

            @Override
            public void onError(Exception ex) {
                List<CompressPreset> presets = CompressCommands.commands;
                // Logs the name of the preset that just failed, before the index moves on.
                timber.log.Timber.e(presets.get(presetIndex).getCompressName());
                timber.log.Timber.e(ex);
                presetIndex++;
                if (presetIndex < presets.size()) {
                    // Uses imageSize from the enclosing call, since the callback's imageSize
                    // parameter exists only inside onSuccess.
                    compressVideoWithFfmpeg(context, inputPath, outputPath,
                            imageSize.getWidth(),
                            imageSize.getHeight(), presets.get(presetIndex), this);
                } else {
                    listener.onError(ex);
                }
            }
        };

        int originalWidth = imageSize.getWidth();
        int originalHeight = imageSize.getHeight();
        return compressVideoWithFfmpeg(context, inputPath, outputPath, originalWidth, originalHeight, CompressCommands.commands.get(0), compressListener);
    }

    /**
     * Scales the longer side to targetSize and the shorter side in proportion with integer
     * division, and a square takes the portrait branch. Either dimension being zero gives 540x960.
     * For example, 1080x1920 with 960 gives 1080*960/1920 = 540, so 540x960.
     */
    private static ImageSize calculateOutputSize(int originalWidth, int originalHeight, int targetSize) {
        ImageSize outputSize;
        if (originalWidth == 0 || originalHeight == 0) {
            outputSize = new ImageSize(540, 960);
        } else {
            if (originalWidth > originalHeight) {
                int widthRatio = targetSize;
                int heightRatio = originalHeight * targetSize / originalWidth;
                outputSize = new ImageSize(widthRatio, heightRatio);
            } else {
                int widthRatio = originalWidth * targetSize / originalHeight;
                int heightRatio = targetSize;
                outputSize = new ImageSize(widthRatio, heightRatio);
            }
        }
        return outputSize;
    }
}
