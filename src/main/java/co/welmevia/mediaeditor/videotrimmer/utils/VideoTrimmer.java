/*
 * Copies the audio and video tracks of a local file into an MP4 between two millisecond bounds,
 * without decoding. trimVideo adds each audio or video track to the muxer and seeks to the key
 * frame at or before the start. It then copies samples in extractor order until one lies past the
 * end, shifting timestamps so the first copied sample is at zero. The listener gets onSuccess with
 * the output Uri, or onError on an exception, and then onFinish once the extractor and muxer are
 * released.
 */
package co.welmevia.mediaeditor.videotrimmer.utils;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import co.welmevia.mediaeditor.videotrimmer.interfaces.OnTrimListener;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Cuts a video to a window by copying its audio and video samples, without re-encoding, into an
 * MP4 file. The copy starts at the key frame at or before the window's start.
 */
public class VideoTrimmer {

    /**
     * The context is not kept or used.
     */
    public VideoTrimmer(Context context) {
    }

    /**
     * Runs on the calling thread. A start or end of -1 means the start or the end of the video.
     */
    public void trimVideo(File src, String dstPath, int startMs, int endMs, OnTrimListener listener) {
        listener.onStart();
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src.getAbsolutePath());
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track index to its muxer track index, or -1 for a skipped track;
            // only selected tracks yield samples, so the lookup below never reads -1.
            int[] tracks = new int[extractor.getTrackCount()];
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                tracks[i] = -1;
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) continue;
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                    muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                }
            }
            // Any start of 0 or less, -1 included, copies from time zero, and any end of 0 or less
            // copies to the last sample; startMs 1500 gives 1,500,000 µs.
            long startUs = startMs > 0 ? startMs * 1000L : 0;
            long endUs = endMs > 0 ? endMs * 1000L : Long.MAX_VALUE;
            // Because the seek lands on the previous sync sample, the output can begin before
            // startMs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            muxer.start();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // A negative size means no samples are left; the copy also stops at the first
                // sample of any track whose time is past endUs.
                if (size < 0 || timeUs > endUs) break;
                if (firstUs < 0) firstUs = timeUs;
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                // Times are shifted by the first copied sample, so a key frame at 1,200,000 µs is
                // written at 0; Math.max clamps a later sample with an earlier time to 0 instead
                // of a negative value.
                info.set(0, size, Math.max(0, timeUs - firstUs), flags);
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
            listener.onSuccess(Uri.fromFile(new File(dstPath)));
        } catch (Exception e) {
            // The message can be null for exceptions created without one.
            listener.onError(e.getMessage());
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    timber.log.Timber.e(e);
                }
            }
            // Runs on every path, after onSuccess or onError, and after both objects are released.
            listener.onFinish();
        }
    }
}
