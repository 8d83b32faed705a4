// Host stand-in for the device's camera under Robolectric: camera and recorder profiles, a preview surface under CameraView, JPEG pictures and recorded video frames.
package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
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

    /** One frame of what the camera sees: a sky, a sun moving with time, and a lawn (set pixel by pixel: tests draw in legacy graphics mode). */
    static Bitmap frame(int w, int h, long t) {
        int[] px = new int[w * h];
        float sx = w * (0.2f + (t % 5000) / 10000f), sy = h * 0.25f, r = Math.min(w, h) / 8f;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                px[y * w + x] = (x - sx) * (x - sx) + (y - sy) * (y - sy) <= r * r ? Color.rgb(250, 210, 60)
                        : y < h * 0.6f ? Color.rgb(90, 160, 230) : Color.rgb(60, 150, 60);
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The camera: a picture is a JPEG of the frame at the picture size, delivered on the caller's looper. */
    @Implements(Camera.class)
    public static class Picture extends ShadowCamera {
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            Camera.Size size = getParameters().getPictureSize();
            byte[] data = jpeg(frame(size.width, size.height, SystemClock.uptimeMillis()));
            Looper looper = Looper.myLooper();
            new Handler(looper != null ? looper : Looper.getMainLooper()).post(() -> {
                if (shutter != null) shutter.onShutter();
                if (jpeg != null) jpeg.onPictureTaken(data, camera);
            });
        }
    }

    /** The recorder: on stop it writes the recorded frames (MJPEG, 5 a second) and the device's media stack knows the file. */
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
            int w = 160, h = 120;
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            Bitmap first = null;
            for (long t = 0; t < ms; t += 200) {
                Bitmap f = frame(w, h, t);
                if (first == null) first = f;
                byte[] j = jpeg(f);
                all.write(j, 0, j.length);
            }
            String path = getOutputPath();
            try (FileOutputStream out = new FileOutputStream(path)) {
                all.writeTo(out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            MediaFormat format = MediaFormat.createVideoFormat("video/mjpeg", w, h);
            format.setLong(MediaFormat.KEY_DURATION, ms * 1000);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, all.toByteArray());
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
            ShadowMediaMetadataRetriever.addFrame(path, 0, first);
        }
    }

    /** A surface view under CameraView gets its surface once attached, as on a device. */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        @RealObject
        SurfaceView view;

        @Implementation
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean camera = false;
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
