// Host stand-in for the device's camera and media stack under Robolectric: camera and recorder profiles, preview and video surfaces, JPEG pictures, recorded videos, their demuxer and muxer.
package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

public final class DeviceCamera {
    private DeviceCamera() {
    }

    /** The device's back and front cameras with their recording profiles, and its mounted shared storage. */
    public static void install() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            CamcorderProfile p = ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P, 2, 2, 1200000, 30, 640, 480, 3, 64000, 44100, 1);
            for (int q : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P})
                ShadowCamcorderProfile.addProfile(id, q, p);
        }
    }

    /** One frame of what the camera sees: a sky, a sun moving with time, and a lawn; the front camera sees a face before them,
     *  an oval with two eyes and a mouth (set pixel by pixel: tests draw in legacy graphics mode). */
    static Bitmap frame(int w, int h, long t, boolean face) {
        int[] px = new int[w * h];
        float sx = w * (0.2f + (t % 5000) / 10000f), sy = h * 0.25f, r = Math.min(w, h) / 8f, fx = Math.min(w, h) * 0.3f, fy = fx * 1.3f;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                float dx = Math.abs(x - w / 2f), dy = y - h / 2f;
                px[y * w + x] = face && dx * dx / (fx * fx) + dy * dy / (fy * fy) <= 1
                        ? (dx - 0.4f * fx) * (dx - 0.4f * fx) + (dy + 0.3f * fy) * (dy + 0.3f * fy) <= 0.02f * fx * fx
                                || dx <= 0.4f * fx && Math.abs(dy - 0.45f * fy) <= 0.07f * fy ? Color.rgb(50, 30, 30) : Color.rgb(230, 180, 150)
                        : (x - sx) * (x - sx) + (y - sy) * (y - sy) <= r * r ? Color.rgb(250, 210, 60)
                        : y < h * 0.6f ? Color.rgb(90, 160, 230) : Color.rgb(60, 150, 60);
            }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The camera: a picture is a JPEG of the frame at the picture size (camera 1 is the front one), delivered on the caller's looper. */
    @Implements(Camera.class)
    public static class Picture extends ShadowCamera {
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            Camera.Size size = getParameters().getPictureSize();
            byte[] data = jpeg(frame(size.width, size.height, SystemClock.uptimeMillis(), getLastOpenedCameraId() == 1));
            Looper looper = Looper.myLooper();
            new Handler(looper != null ? looper : Looper.getMainLooper()).post(() -> {
                if (shutter != null) shutter.onShutter();
                if (jpeg != null) jpeg.onPictureTaken(data, camera);
            });
        }
    }

    /** The recorder: on stop it writes the recorded frames (5 a second) as a video and the device's media stack knows the file. */
    @Implements(android.media.MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long started;

        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            super.stop();
            long ms = Math.max(200, SystemClock.uptimeMillis() - started);
            int w = 640, h = 480; // the profile's size, which the video result reports
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            Bitmap first = null;
            for (long t = 0; t < ms; t += 200) {
                Bitmap f = frame(w, h, t, ShadowCamera.getLastOpenedCameraId() == 1);
                if (first == null) first = f;
                byte[] j = jpeg(f);
                all.write(j, 0, j.length);
            }
            String path = getOutputPath();
            writeVideo(all.toByteArray(), path);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
            ShadowMediaMetadataRetriever.addFrame(path, 0, first);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        }
    }

    /** Runs the machine's ffmpeg with the given input; its output, or null where ffmpeg is missing or fails. */
    static byte[] ffmpeg(byte[] in, String... args) {
        if (!new File("/usr/bin/ffmpeg").canExecute()) return null;
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            new Thread(() -> {
                try (java.io.OutputStream o = p.getOutputStream()) {
                    if (in != null) o.write(in);
                } catch (IOException ignored) {
                }
            }).start();
            byte[] out = p.getInputStream().readAllBytes();
            return p.waitFor() == 0 ? out : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** A video of JPEG frames, 5 a second: H.264 MP4 through ffmpeg where the machine has it, else the plain MJPEG. */
    static void writeVideo(byte[] mjpeg, String path) {
        if (ffmpeg(mjpeg, "-f", "image2pipe", "-c:v", "mjpeg", "-framerate", "5", "-i", "-", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-f", "mp4", path) != null) return;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(mjpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The demuxer: a video's one track as JPEG frame samples, 5 a second, each a sync frame. */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        private final List<byte[]> frames = new ArrayList<>();
        private int index;
        private int[] size;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            byte[] data = ffmpeg(null, "-i", path, "-map", "0:v:0", "-r", "5", "-c:v", "mjpeg", "-f", "image2pipe", "-");
            if (data == null) data = Files.readAllBytes(Paths.get(path));
            for (int i = 0, start = 0; i + 1 < data.length; i++)
                if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd9) {
                    frames.add(Arrays.copyOfRange(data, start, i + 2));
                    start = i + 2;
                }
            if (frames.isEmpty()) throw new IOException("no video in " + path);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(frames.get(0), 0, frames.get(0).length, o);
            size = new int[]{o.outWidth, o.outHeight};
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int track) {
            MediaFormat f = MediaFormat.createVideoFormat("video/mjpeg", size[0], size[1]);
            f.setLong(MediaFormat.KEY_DURATION, frames.size() * 200000L);
            return f;
        }

        @Implementation
        protected void selectTrack(int track) {
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            index = (int) Math.min(frames.size(), timeUs / 200000);
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (index >= frames.size()) return -1;
            byte[] f = frames.get(index);
            buffer.clear();
            buffer.position(offset);
            buffer.put(f);
            buffer.limit(offset + f.length).position(offset);
            return f.length;
        }

        @Implementation
        protected long getSampleTime() {
            return index < frames.size() ? index * 200000L : -1;
        }

        @Implementation
        protected int getSampleFlags() {
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return index < frames.size() ? 0 : -1;
        }

        @Implementation
        protected boolean advance() {
            return ++index < frames.size();
        }

        @Implementation
        protected void release() {
        }
    }

    /** The muxer: the written frame samples become a video file on stop. */
    @Implements(MediaMuxer.class)
    public static class Muxer {
        private String path;
        private final ByteArrayOutputStream samples = new ByteArrayOutputStream();

        @Implementation
        protected void __constructor__(String path, int format) {
            this.path = path;
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            return 0;
        }

        @Implementation
        protected void setOrientationHint(int degrees) {
        }

        @Implementation
        protected void start() {
        }

        @Implementation
        protected void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
            byte[] b = new byte[info.size];
            ((ByteBuffer) buffer.duplicate().position(info.offset)).get(b);
            samples.write(b, 0, b.length);
        }

        @Implementation
        protected void stop() {
            writeVideo(samples.toByteArray(), path);
        }

        @Implementation
        protected void release() {
        }
    }

    /** A video view is the framework's own, playing through the media player (as a surface view it must share the surface stand-in). */
    @Implements(VideoView.class)
    public static class Video extends Surface {
    }

    /** A surface view under CameraView, or a video view, gets its surface once attached, as on a device. */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        @RealObject
        SurfaceView view;

        @Implementation
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean camera = view instanceof VideoView;
                for (Object v = view.getParent(); v instanceof View; v = ((View) v).getParent())
                    camera |= v instanceof com.otaliastudios.cameraview.CameraView;
                if (!camera) return;
                FakeSurfaceHolder holder = getFakeSurfaceHolder();
                for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
                holder.emitSurfaceChanged(PixelFormat.RGBA_8888, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
            });
        }
    }
}
