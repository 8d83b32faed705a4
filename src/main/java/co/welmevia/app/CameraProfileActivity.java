/*
 * Builds the camera screen in code: a full-screen CameraView and a shutter button centred at the
 * bottom, with the camera tied to the activity's lifecycle. A shutter tap takes a picture unless
 * one is already being taken. The camera listener writes the picture to a file chosen by the
 * checkpoint flag, then returnPicture sets the result. For the checkpoint, a checksum is generated
 * asynchronously, and the activity finishes only once it arrives.
 */
package co.welmevia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.welmevia.analytics.ViewName;
import co.welmevia.customviews.ImmersiveNavActivity;

import app.fileid.FileChecksum;
import app.fileid.FileIdChecker;
import app.ui.base.Navigator;
import app.util.MediaFiles;
import app.util.PrefsStore;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.Preview;

import java.io.File;

/**
 * The selfie camera: a front-facing preview and a shutter button. The picture is written to a
 * file and returned with RESULT_OK as extras "path", "mediaSource", "width" and "height"; the
 * photo checkpoint also gets the file's checksum as "fileCheckSum". Back returns RESULT_CANCELED.
 */
public class CameraProfileActivity extends ImmersiveNavActivity {

    private CameraView cameraView;
    /**
     * Read once from the launch intent. It chooses the target file and whether a checksum is added
     * to the result.
     */
    private boolean checkpoint;

    /**
     * Profile photo (EditProfileActivity); the file goes to the profile folder.
     */
    public static void launch(Navigator navigator) {
        // The two launchers differ in request code and in the checkpoint extra, so callers can
        // tell their results apart.
        navigator.navigateForResult(CameraProfileActivity.class, PrefsStore.CODE_722);
    }

    /**
     * Photo checkpoint selfie (PhotoCheckpointActivity); the file goes to private storage.
     */
    public static void startForResult(Navigator navigator) {
        Bundle extras = new Bundle();
        extras.putBoolean("checkpoint", true);
        navigator.navigateForResultWithExtras(CameraProfileActivity.class, extras, PrefsStore.CODE_723);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.Camera);
        super.onCreate(savedInstanceState);
        checkpoint = getIntent().getBooleanExtra("checkpoint", false);

        FrameLayout root = new FrameLayout(this);
        cameraView = new CameraView(this);
        cameraView.setFacing(Facing.FRONT);
        cameraView.setMode(Mode.PICTURE);
        cameraView.setPreview(Preview.SURFACE); // as activity_camera_shot's cameraPreview="surface"
        root.addView(cameraView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView shutter = new ImageView(this);
        shutter.setImageResource(R.drawable.take_photo);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 32 dp converted to pixels; at density 3.0 this is 96 px.
        params.bottomMargin = (int) (32 * getResources().getDisplayMetrics().density);
        root.addView(shutter, params);
        setContentView(root);

        // Binding to the lifecycle lets the camera open and close with the activity, so nothing
        // here opens or releases it by hand.
        cameraView.setLifecycleOwner(this);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(final PictureResult result) {
                File target = checkpoint ? MediaFiles.createCheckpointImage() : MediaFiles.createProfileImage();
                result.toFile(target, new FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        // A null file means the write produced nothing. The activity then stays
                        // open with no result set, and the user can shoot again.
                        if (file != null) {
                            returnPicture(file.getAbsolutePath(), result.getSize().getWidth(), result.getSize().getHeight());
                        }
                    }
                });
            }
        });
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running capture are ignored, so one press gives one file.
                if (!cameraView.isTakingPicture()) {
                    cameraView.takePicture();
                }
            }
        });
    }

    /**
     * The width and height come from the picture result's size, as captured.
     */
    private void returnPicture(String path, int width, int height) {
        final Intent data = new Intent()
                .putExtra("path", path)
                .putExtra("mediaSource", MediaFiles.MediaSource.CAMERA)
                .putExtra("width", width)
                .putExtra("height", height);
        // The profile photo returns at once; only the checkpoint waits for the checksum.
        if (!checkpoint) {
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // The checkpoint compares this checksum with the server's, so it is taken from the file
        // as written, before anything else can touch it.
        FileIdChecker.generateAsync(path, new FileIdChecker.GenerateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onGenerated(FileChecksum fileChecksum) {
                // The extra is added where the listener is called back. setResult and finish are
                // moved to the UI thread with runOnUiThread, because onGenerated may arrive on
                // another thread.
                data.putExtra("fileCheckSum", fileChecksum);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });
    }
}
