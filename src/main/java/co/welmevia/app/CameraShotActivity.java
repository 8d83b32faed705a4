/*
 * Runs a full-screen camera screen where a tap on the record button takes a photo, a double tap
 * starts video after a three-count, and a long press records until release. Every capture goes
 * through takePhoto or startVideoRecording, which switch the CameraView mode and either act at
 * once or set a pending flag that onCameraOpened consumes after a 500 ms delay. Finished photos
 * and videos are handed to ShotMultiSelectActivity under request code PrefsStore.CODE_720, and a
 * successful result closes this screen. onResume decides between the camera and a permission
 * panel, starts high-accuracy location and registers a local GPS receiver that colours the
 * accuracy icon or blocks mocked locations. onPause stops recording, closes the camera and
 * unregisters that receiver.
 */
package co.welmevia.app;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.GalleryAdapter;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.analytics.events.Camera;
import co.welmevia.analytics.events.MockLocationShot;
import co.welmevia.camera.CircularCountTimer;
import co.welmevia.camera.TouchGestureListener;
import co.welmevia.customviews.ImmersiveNavActivity;
import co.welmevia.customviews.SideSheetBehavior;
import co.welmevia.customviews.WAChronometer;
import co.welmevia.helpers.LocationHelper;
import co.welmevia.service.location.LocationService;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.size.Size;

import app.actions.ApiRequests;
import app.actions.AppActions;
import app.actions.EventLogger;
import app.actions.ShotHelper;
import app.actions.VideoShotFilter;
import app.model2.GpsDetails;
import app.model2.ShareMedia;
import app.dialog.DismissListener;
import app.model4.AccessStatus;
import app.model4.PermissionType;
import app.challenge.Challenge;
import app.ui.base.Navigator;
import app.util.MediaFiles;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.util.ScreenUtils;
import app.util.prefs.ConfigPrefs;

import java.io.File;
import java.util.List;

public class CameraShotActivity extends ImmersiveNavActivity implements View.OnClickListener {
    private ImageButton recordButton;
    private ImageButton cameraSwitcher;
    private ImageButton flashSwitcher;
    private TextView gpsAccText;
    private CameraView cameraView;
    /**
     * Set when a photo was requested while the camera was closed or still in another mode;
     * onCameraOpened runs the capture and clears it.
     */
    private boolean takePhotoPending;
    /**
     * Same deferral as takePhotoPending, but for starting a video recording once the camera
     * reopens in video mode.
     */
    private boolean recordVideoPending;
    /**
     * Set by handleQuickShot when the camera is not open yet, so onCameraOpened starts the
     * quick-shot countdown instead.
     */
    private boolean quickShotPending = false;
    private View frameView;
    private View blurViewTop;
    private TextView openButton;
    private LinearLayout permissionLayout;
    private TextView permissionText;
    private RelativeLayout cameraLayout;
    private ImageButton closeButton;
    private LinearLayout buttonLayout;
    private CircularCountTimer countTimer;
    private WAChronometer durationText;

    private LinearLayout galleryLayout;
    private RecyclerView galleryRecycler;
    private GalleryAdapter galleryAdapter;
    private ImageView closeGalleryButton;
    private TextView noSavedShotText;
    private TextView descriptionText;
    private Challenge challenge;
    private ImageView gpsIcon;

    /**
     * Cancels the three-count only if it is running, so the cancel callbacks of the countdowns run
     * only for a live count; called from onPause.
     */
    private void stopCountTimer() {
        if (countTimer != null && countTimer.isRunning()) {
            countTimer.cancel();
        }
    }


    /**
     * Opens the camera screen only when AppActions.requireLogin returns true for this navigator;
     * no extras are passed, so challenge stays null in onCreate.
     */
    public static void launch(Navigator navigator) {
        if (AppActions.requireLogin(navigator)) {
            navigator.launchIntent(CameraShotActivity.class, null, null, true);
        }
    }

    /**
     * A null challenge is logged and the launch is dropped. Otherwise it travels as the
     * serializable extra "challenge", the same key onCreate reads back.
     */
    public static void launchWithChallenge(Navigator navigator, Challenge challenge) {
        if (challenge == null){
            timber.log.Timber.e(new Throwable("Challenge null"));
            return;
        }

        if (AppActions.requireLogin(navigator)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("challenge", challenge);

            navigator.launchIntent(CameraShotActivity.class, bundle, null, true);
        }
    }

    /**
     * Keeps the capture controls locked while the multi-select screen is open. The result comes
     * back to onActivityResult under CODE_720.
     */
    private void openMultiSelect(String filePath, int width, int height) {
        Analytics.navigate(getViewName(), ViewName.ShotMultiSelect);
        setCaptureEnabled(true);

        ShotMultiSelectActivity.startRawImage(this, filePath, width, height, challenge, PrefsStore.CODE_720);
    }

    /**
     * Dumps the active camera settings and supported options to the log. Any exception while
     * reading them is caught and logged, so a logging failure never breaks onCameraOpened.
     */
    private void logCameraInfo() {

        try {
            timber.log.Timber.i("Facing:" + cameraView.getFacing());
            timber.log.Timber.i("Mode:" + cameraView.getMode());
            timber.log.Timber.i("PictureSize:" + cameraView.getPictureSize());
            timber.log.Timber.i("VideoSize:" + cameraView.getVideoSize());
            timber.log.Timber.i("VideoBitRate:" + cameraView.getVideoBitRate());
            timber.log.Timber.i("VideoCodec:" + cameraView.getVideoCodec());
            CameraOptions cameraOptions = cameraView.getCameraOptions();
            if (cameraOptions != null) {
                timber.log.Timber.i("SupportedPictureAspect:" + cameraOptions.getSupportedPictureAspectRatios().toString());
                timber.log.Timber.i("SupportedVideoAspect:" + cameraOptions.getSupportedVideoAspectRatios().toString());
                timber.log.Timber.i("SupportedPictureSizes:" + cameraOptions.getSupportedPictureSizes().toString());
                timber.log.Timber.i("SupportedVideoSizes:" + cameraOptions.getSupportedVideoSizes().toString());
                timber.log.Timber.i("SupportedFacing:" + cameraOptions.getSupportedFacing().toString());
                timber.log.Timber.i("SupportAutoFocus:" + cameraOptions.isAutoFocusSupported());
                timber.log.Timber.i("SupportZoom:" + cameraOptions.isZoomSupported());
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    private void handleQuickShot() {
        // The setting is read as a String; Boolean.valueOf yields true only for "true" in any
        // case, so a missing (null) or other value leaves quick shot off.
        String quickShot = (String) PrefsStore.getSettings(this).get("QUICKSHOT");
        boolean isQuickShot = Boolean.valueOf(quickShot);

        if (isQuickShot) {
            // A running count means a capture is already queued, so a second resume does not start
            // another one.
            if (countTimer != null && !countTimer.isRunning()) {
                timber.log.Timber.i("QuickShot1");

                // Any helper dialog is dismissed and the controls are locked before the countdown
                // so no other capture can start meanwhile.
                getHelper().dismiss();
                setCaptureEnabled(true);

                if (cameraView.isOpened()) {
                    timber.log.Timber.i("QuickShot2");
                    startQuickShotCountdown();
                } else {
                    timber.log.Timber.i("QuickShot3");
                    // Camera not open yet: onCameraOpened starts the countdown once the camera is
                    // ready.
                    quickShotPending = true;
                }
            }
        }
    }

    /**
     * Counts three with the circular timer and then takes a photo. Both callbacks unlock the
     * controls first; on finish takePhoto locks them again, and on cancel the timer view is
     * hidden.
     */
    private void startQuickShotCountdown() {

        timber.log.Timber.i("QuickShotAction");
        countTimer.setVisibility(View.VISIBLE);
        countTimer.startTimer(3, new CircularCountTimer.TimerCallback() {
            @Override
            public void onFinish() {
                setCaptureEnabled(false);
                takePhoto();
            }

            @Override
            public void onCancel() {
                timber.log.Timber.i("QuickShotActionCancel");
                setCaptureEnabled(false);
                countTimer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the switch, flash and close buttons while recording and starts the on-screen
     * chronometer. Its base is also what onVideoTaken uses to measure the clip length, so the base
     * must be set before takeVideo.
     */
    private void startRecordingAction() {
        timber.log.Timber.i("recordVideoAction");
        setControlsVisible(false);
        durationText.setVisibility(View.VISIBLE);
        durationText.setBase(SystemClock.elapsedRealtime());
        durationText.start();
        cameraView.takeVideo(MediaFiles.createUploadVideo());
    }

    private void setControlsVisible(boolean visible) {

        // INVISIBLE rather than GONE keeps the buttons' space in the layout, so the rest of the
        // controls do not shift while recording.
        int value = visible ? View.VISIBLE : View.INVISIBLE;
        cameraSwitcher.setVisibility(value);
        flashSwitcher.setVisibility(value);
        closeButton.setVisibility(value);
    }

    /**
     * Sizes the preview to a 16:9 portrait box that fits the screen. Example: a 1080x2340 screen
     * has a ratio of about 2.17, above 16/9, so the preview becomes 1080 wide and 1080*16/9 = 1920
     * high. A 1200x1920 screen (1.6) takes the first branch: 1920 high and 1920*9/16 = 1080 wide.
     */
    private void adjustPreviewSize(int screenWidth, int screenHeight) {

        ViewGroup.LayoutParams params = cameraView.getLayoutParams();
        int previewHeight;
        int previewWidth;

        // keep the preview at 16:9
        if (screenHeight / (double) screenWidth < 16d / 9d) {
            previewWidth = (int) (screenHeight * 9d / 16d);
            previewHeight = screenHeight;
        } else {
            previewHeight = (int) (screenWidth * 16d / 9d);
            previewWidth = screenWidth;
        }

        params.width = previewWidth;
        params.height = previewHeight;

        cameraView.requestLayout();

        // The frame overlay is sized from the preview width, not its height; see setPreviewHeight.
        setPreviewHeight(previewWidth);
    }

    /**
     * Shows the icon for the given flash mode. Analytics are logged only when isAction is true, so
     * the initial icon set in setupCamera is not counted as a user click.
     */
    private void updateFlashIcon(Flash flash, boolean isAction) {

        switch (flash) {
            case OFF:
                flashSwitcher.setImageResource(R.drawable.flash_off);

                if (isAction)
                    Analytics.cameraFlashClicked(Camera.SubAction.Values1.Off);

                break;

            case ON:
                flashSwitcher.setImageResource(R.drawable.flash_on);

                if (isAction)
                    Analytics.cameraFlashClicked(Camera.SubAction.Values1.On);

                break;

            case AUTO:
                flashSwitcher.setImageResource(R.drawable.flash_auto);

                if (isAction)
                    Analytics.cameraFlashClicked(Camera.SubAction.Values1.Auto);

                break;

            case TORCH:
                flashSwitcher.setImageResource(R.drawable.flash_torch);

                if (isAction)
                    Analytics.cameraFlashClicked(Camera.SubAction.Values1.Torch);

                break;
        }
    }

    /**
     * Makes the frame overlay as wide as the preview and 6/5 as tall, for example 1080 wide gives
     * 1296 high. The blur and button layouts are re-laid out too, since they are positioned around
     * the frame.
     */
    private void setPreviewHeight(int previewWidth) {

        ViewGroup.LayoutParams params = frameView.getLayoutParams();
        params.height = previewWidth * 6 / 5;
        params.width = previewWidth;

        frameView.requestLayout();
        blurViewTop.requestLayout();
        buttonLayout.requestLayout();
    }

    /**
     * Fills the permission panel's button and message; the panel's visibility is set by the
     * callers.
     */
    private void showPermissionMessage() {

        openButton.setText(R.string.open);
        permissionText.setText(R.string.get_all_permission);
    }

    /**
     * Passing true shows the pressed image and disables the record, flash and camera-switch
     * buttons while a capture is in progress. Passing false restores the photo image and enables
     * them again.
     */
    private void setCaptureEnabled(boolean enabled) {

        if (enabled) {
            recordButton.setImageResource(R.drawable.take_video_pressed);
            recordButton.setEnabled(false);
            flashSwitcher.setEnabled(false);
            cameraSwitcher.setEnabled(false);

        } else {
            recordButton.setImageResource(R.drawable.take_photo);
            recordButton.setEnabled(true);
            flashSwitcher.setEnabled(true);
            cameraSwitcher.setEnabled(true);
        }
    }

    /**
     * Switches to video mode before the count starts, so that by the time startVideoRecording
     * reads the mode after three counts it already finds VIDEO. Nothing happens while another
     * count is running.
     */
    private void startVideoWithCountdown() {

        cameraView.setMode(Mode.VIDEO);

        if (countTimer != null && !countTimer.isRunning()) {
            setCaptureEnabled(true);
            getHelper().dismiss();
            countTimer.setVisibility(View.VISIBLE);
            countTimer.startTimer(3, new CircularCountTimer.TimerCallback() {
                @Override
                public void onFinish() {
                    setCaptureEnabled(false);
                    startVideoRecording();
                }

                @Override
                public void onCancel() {
                    setCaptureEnabled(false);
                    countTimer.setVisibility(View.GONE);
                }
            });
        }
    }

    private void startVideoRecording() {

        timber.log.Timber.i("recordVideo1 video:" + cameraView.isTakingVideo() + " pic:" + cameraView.isTakingPicture());
        // A capture already in progress makes the request a no-op. This also keeps a long press
        // from starting a second recording.
        if (cameraView.isTakingVideo() || cameraView.isTakingPicture()) {
            return;
        }

        // The mode is read before setMode so the code can tell whether the camera was already in
        // video mode and can record immediately.
        Mode mode = cameraView.getMode();

        timber.log.Timber.i("recordVideo2 mode:" + mode);

        cameraView.setMode(Mode.VIDEO);

        recordButton.setImageResource(R.drawable.take_video);
        recordVideoPending = false;

        // Recording starts now only if the camera was already open in video mode. Otherwise the
        // pending flag makes onCameraOpened start it once the camera reopens.
        if (mode == Mode.VIDEO && cameraView.isOpened()) {
            timber.log.Timber.i("recordVideo3");
            startRecordingAction();
        } else {
            timber.log.Timber.i("recordVideo4");
            recordVideoPending = true;
        }
    }

    /**
     * Only acts during a recording. The controls stay locked until onVideoTaken decides between
     * opening the multi-select screen and showing the length warning.
     */
    private void stopVideoRecording() {

        if (cameraView.isTakingVideo()) {
            setCaptureEnabled(true);
            setControlsVisible(true);
            cameraView.stopVideo();
        }
    }

    /**
     * Mirrors startVideoRecording for pictures: it ignores the request while busy, switches to
     * picture mode, locks the controls and either shoots now or defers to onCameraOpened.
     */
    private void takePhoto() {

        timber.log.Timber.i("takePhoto1 video:" + cameraView.isTakingVideo() + " pic:" + cameraView.isTakingPicture());

        if (cameraView.isTakingVideo() || cameraView.isTakingPicture()) {
            return;
        }

        Mode mode = cameraView.getMode();
        timber.log.Timber.i("takePhoto2 mode:" + mode);

        cameraView.setMode(Mode.PICTURE);
        setCaptureEnabled(true);
        takePhotoPending = false;

        if (mode == Mode.PICTURE && cameraView.isOpened()) {
            timber.log.Timber.i("takePhoto3");
            takePhotoAction();
        } else {
            timber.log.Timber.i("takePhoto4");
            takePhotoPending = true;
        }
    }

    private void takePhotoAction() {
        timber.log.Timber.i("takePhotoAction");
        cameraView.takePicture();
    }

    /**
     * Logged when the picture could not be written to a file. The dialog is posted to the UI
     * thread, its text carries the code 1000, and dismissing it finishes the activity.
     */
    private void showFileError() {

        timber.log.Timber.e(new Throwable("onPictureTaken file is null"));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getHelper().showError(
                        getString(R.string.error),
                        getString(R.string.err_write_file) + " : 1000",
                        getString(R.string.ok),
                        new DismissListener() {
                            @Override
                            public void dismiss() {
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Both volume keys are consumed by returning true, so they never reach the system volume
        // control on this screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only the first key-down counts (repeat count 0), so holding the key does not
                // fire a burst of shots. No shot is taken while the permission panel replaces the
                // camera layout.
                if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
                        && cameraLayout.getVisibility() == View.VISIBLE) {
                    timber.log.Timber.i("VolumeUpClick");
                    takePhoto();
                }
                return (true);

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return (true);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Reloads saved shots from PrefsStore. For a null or empty list the adapter keeps its old
     * items but the list is hidden and the empty-state text is shown.
     */
    public void refreshGallery() {

        List<ShareMedia> savedShots = PrefsStore.getSavedShotMedias(this);

        if (savedShots != null && savedShots.size() > 0) {
            galleryAdapter.replaceItems(savedShots);
            galleryRecycler.setVisibility(View.VISIBLE);
            noSavedShotText.setVisibility(View.GONE);
        } else {
            galleryRecycler.setVisibility(View.GONE);
            noSavedShotText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful multi-select result means the shot was used, so the camera screen closes
        // through onBackPressed, which also lowers location accuracy.
        if (requestCode == PrefsStore.CODE_720 && resultCode == RESULT_OK) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Location is switched back to balanced accuracy after leaving, undoing the high-accuracy
        // mode started in onResume.
        LocationService.startBalancedAccuracy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_close:

                LocationService.startBalancedAccuracy();
                finish();
                break;

            case R.id.camera_switcher:

                // The camera is not flipped during a capture.
                if (cameraView.isTakingPicture() || cameraView.isTakingVideo()) {
                    return;
                }

                // Each flip adds 180 to the running rotation and animates to its value mod 360, so
                // the icon alternates between 180 and 0 degrees: first tap 180, second 360 -> 0,
                // third 540 -> 180.
                cameraSwitcher.animate().rotation((rotation += 180) % 360).setDuration(500).start();

                cameraView.toggleFacing();
                break;

            case R.id.flash_switcher:

                Flash flash = toggleFlash();
                updateFlashIcon(flash, true);
                break;

            // The location settings request and the permission request are independent checks, so
            // one tap can trigger both.
            case R.id.btn_open:

                if (!LocationHelper.isGpsEnabled()) {

                    LocationHelper.requestLocationSettings(this);
                }

                if (!PermissionUtils.hasMediaPermissions()) {
                    PermissionUtils.requestAllPermissions(this);
                }

                break;

            // Tapping the GPS icon only reveals the accuracy text; nothing in this code hides it
            // again.
            case R.id.ivGps:
                gpsAccText.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view name is set before super.onCreate runs.
        setViewName(ViewName.Camera);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_shot);
        // Null when the screen was opened through launch rather than launchWithChallenge; the
        // value is passed on to every multi-select launch.
        challenge = (Challenge)  getIntent().getSerializableExtra("challenge");

        ShotHelper.ensureDefaultShotCodes();

        galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout);
        closeGalleryButton = (ImageView) findViewById(R.id.btn_close_gallery);
        noSavedShotText = (TextView) findViewById(R.id.tv_no_saved_shot);
        descriptionText = (TextView) findViewById(R.id.text_description);
        gpsIcon = (ImageView) findViewById(R.id.ivGps);
        gpsIcon.setOnClickListener(this);

        noSavedShotText.setText(getResources().getString(R.string.no_saved_shot));
        descriptionText.setText(getResources().getString(R.string.tap_for_photo));

        final SideSheetBehavior sheetBehavior = SideSheetBehavior.from(galleryLayout);
        sheetBehavior.setHideable(false);
        sheetBehavior.setSideSheetCallback(new SideSheetBehavior.SideSheetCallback() {
            @Override
            public void onStateChanged(View sheet, int newState) {
            }

            @Override
            public void onSlide(View sheet, float slideOffset) {
                // The running animation is cancelled first so each slide event restarts the
                // rotation from the current angle, turning the button up to 180 degrees as the
                // sheet opens.
                closeGalleryButton.animate().cancel();
                closeGalleryButton.animate().rotation(slideOffset * 180).start();
            }
        });

        closeGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet moves from state 4 to state 3 only; a tap in any other state does
                // nothing.
                if(sheetBehavior.getState() == 4) {
                    sheetBehavior.setState(3);
                }
            }
        });


        cameraView = (CameraView) findViewById(R.id.camera);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        closeButton.setOnClickListener(this);

        recordButton = (ImageButton) findViewById(R.id.record_button);
        recordButton.setOnTouchListener(touchListener);
        cameraSwitcher = (ImageButton) findViewById(R.id.camera_switcher);
        cameraSwitcher.setOnClickListener(this);
        flashSwitcher = (ImageButton) findViewById(R.id.flash_switcher);
        flashSwitcher.setOnClickListener(this);
        gpsAccText = (TextView) findViewById(R.id.tvGpsAcc);
        permissionLayout = (LinearLayout) findViewById(R.id.ll_permission);
        permissionText = (TextView) findViewById(R.id.tv_permission);
        cameraLayout = (RelativeLayout) findViewById(R.id.layout_camera);
        countTimer = (CircularCountTimer) findViewById(R.id.circularcounttimer);
        durationText = (WAChronometer) findViewById(R.id.record_duration_text);
        frameView = findViewById(R.id.frameView);
        blurViewTop = findViewById(R.id.blurViewTop);
        openButton = (TextView) findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);

        // The preview must be sized before the camera is set up so its layout params are in place;
        // the real screen size is used.
        adjustPreviewSize(ScreenUtils.getRealWidth(), ScreenUtils.getRealHeight());
        setupCamera();

        // The permission panel is shown here only when both the media permissions and GPS are
        // missing. onResume checks again and requires both to be present before it shows the
        // camera.
        if (!PermissionUtils.hasMediaPermissions() && !LocationHelper.isGpsEnabled()) {
            showPermissionMessage();

            cameraLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.GONE);
        }


        galleryRecycler = (RecyclerView) findViewById(R.id.recyclerViewGalery);
        galleryRecycler.setNestedScrollingEnabled(true);

        galleryAdapter = new GalleryAdapter(this);
        galleryRecycler.setAdapter(galleryAdapter);
        galleryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ShareMedia media) {

                // Opening a saved shot uses the same request code as new captures, so a successful
                // result closes this screen too.
                ShotMultiSelectActivity.startWithShot(CameraShotActivity.this, media, challenge, PrefsStore.CODE_720);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The GPS receiver is also unregistered in onPause; this second call covers the end of the
        // activity's life.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Recording is stopped before the camera is closed so the video can be finalized. The
        // countdown is cancelled so a pending capture does not fire while paused.
        stopVideoRecording();
        cameraView.close();
        stopCountTimer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // For each requested permission, a permission type is chosen and its grant state is
            // reported as ALLOWED or BLOCKED. A permission not in the list keeps the type found
            // for the previous one, or NONE if it comes first.
            case 66:
                PermissionType permissionType = PermissionType.NONE;

                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                        permissionType = PermissionType.LOCATION;
                    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                        permissionType = PermissionType.LOCATION;
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        permissionType = PermissionType.GALLERY;
                    } else if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        permissionType = PermissionType.CAMERA;
                    } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                        permissionType = PermissionType.MICROPHONE;
                    }

                    // A missing entry in grantResults, which can happen when the request is
                    // interrupted, is reported as BLOCKED.
                    if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        ApiRequests.reportShot(this, permissionType, AccessStatus.ALLOWED);
                        timber.log.Timber.d("xxxxgranted");
                    } else {
                        timber.log.Timber.d("xxxxdenied");
                        ApiRequests.reportShot(this, permissionType, AccessStatus.BLOCKED);
                    }
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is shown only when both the media permissions and GPS are available;
        // otherwise the permission panel replaces the camera and the gallery.
        if (PermissionUtils.hasMediaPermissions() && LocationHelper.isGpsEnabled()) {
            LocationService.startHighAccuracy();

            LocalBroadcastManager.getInstance(this).registerReceiver(gpsReceiver, new IntentFilter(PrefsStore.LOCATION_UPDATE_ACTION));
            cameraLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            System.gc();

            setCaptureEnabled(false);
            // Binding the CameraView to this activity's lifecycle lets it open and close with
            // resume and pause. Its opening then fires onCameraOpened, which runs any pending
            // capture.
            cameraView.setLifecycleOwner(this);

            // Quick shot runs on every resume that shows the camera, so returning from another
            // screen can start a new countdown.
            handleQuickShot();
        } else {
            cameraLayout.setVisibility(View.GONE);
            galleryLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
            showPermissionMessage();
        }

        // Refreshed on every resume so shots saved on other screens appear in the side sheet.
        refreshGallery();
    }

    /**
     * Maps gestures on the record button to captures. All gestures share one lastTapTime, so a
     * gesture less than minTapInterval after the last accepted one is ignored. Example: a tap at 0
     * ms takes a photo, a double tap at 2000 ms is dropped and one at 3000 ms is accepted.
     */
    TouchGestureListener touchListener = new TouchGestureListener(co.welmevia.application.WAApplication.getAppContext(), new TouchGestureListener.GestureCallback() {
        long lastTapTime = 0;
        // gestures within this many milliseconds of the last one are ignored
        int minTapInterval = 3000;

        @Override
        public void onSingleTap() {
            // The timestamp is updated only after the check passes, so ignored taps do not extend
            // the quiet period.
            if (System.currentTimeMillis() - lastTapTime < minTapInterval) return;
            lastTapTime = System.currentTimeMillis();

            timber.log.Timber.i("onSingleTap");

            // A tap during a recording stops it instead of taking a photo.
            if (cameraView.isTakingVideo()) {
                stopVideoRecording();
                Analytics.cameraVideoClickedSingleTapStop();
            } else {
                takePhoto();
                Analytics.cameraPhotoClicked();
            }
        }

        @Override
        public void onDoubleTap() {
            if (System.currentTimeMillis() - lastTapTime < minTapInterval) return;
            lastTapTime = System.currentTimeMillis();

            timber.log.Timber.i("onDoubleTap");

            if (cameraView.isTakingVideo()) {
                stopVideoRecording();
                Analytics.cameraVideoClickedDoubleTapStop();
            } else {
                startVideoWithCountdown();
                Analytics.cameraVideoClickedDoubleTapStart();
            }
        }

        @Override
        public void onLongPress() {
            // A long press does not update lastTapTime; the release does, so the quiet period
            // counts from the end of the recording.
            if (System.currentTimeMillis() - lastTapTime < minTapInterval) return;

            timber.log.Timber.i("onLongPressStart");
            timber.log.Timber.i("Long PressTimeout " + ViewConfiguration.getLongPressTimeout());

            startVideoRecording();
            Analytics.cameraVideoClickedLongPressStart();
        }

        @Override
        public void onLongPressRelease() {
            // Stamped on release, so a tap right after letting go cannot immediately take a photo.
            lastTapTime = System.currentTimeMillis();

            timber.log.Timber.i("onLongPressEnd");

            stopVideoRecording();
            Analytics.cameraVideoClickedLongPressStop();
        }

        @Override
        public void onPress() {
            // Shows the pressed image as soon as the finger lands, before the gesture is
            // classified.
            recordButton.setImageResource(R.drawable.take_video_pressed);
        }
    });

    /**
     * Reacts to location updates. For a real fix the icon turns red above 500 m accuracy, yellow
     * between LocationHelper.locationCacheExpiry and 500, and green from 0 up to that limit; a
     * negative accuracy leaves the icon unchanged. A mocked location instead shows a blocking
     * warning.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!LocationHelper.isLocationMocked()) {
                GpsDetails gps = PrefsStore.getGpsDetails(CameraShotActivity.this);

                if (gps != null) {
                    double acc = gps.getHorizontalAccuracy();
                    // The accuracy is truncated to whole metres for display, for example 12.8
                    // becomes "12 m".
                    gpsAccText.setText((int) acc + " m");

                    if (acc > 500) {
                        gpsIcon.setImageDrawable(ContextCompat.getDrawable(CameraShotActivity.this, R.drawable.ic_gps_red));
                    } else if (acc > LocationHelper.locationCacheExpiry && acc <= 500) {
                        gpsIcon.setImageDrawable(ContextCompat.getDrawable(CameraShotActivity.this, R.drawable.ic_gps_yellow));
                    } else if (acc <= LocationHelper.locationCacheExpiry && acc >= 0) {
                        gpsIcon.setImageDrawable(ContextCompat.getDrawable(CameraShotActivity.this, R.drawable.ic_gps_green));
                    }
                }
            } else if(!getHelper().isShowing()) {
                Analytics.mockLocationShot();
                EventLogger.logEvent(MockLocationShot.getEventName());

                getHelper().showWarning(
                        getString(R.string.warning),
                        getString(R.string.mock_settings_warning),
                        getString(R.string.ok),
                        new DismissListener() {
                            @Override
                            public void dismiss() {
                                // Dismissing the warning expires the version, blacklist and
                                // attestation checks and then closes the screen, so those checks
                                // run again on the next use.
                                ConfigPrefs.expireAppVersionCheck(CameraShotActivity.this);
                                ConfigPrefs.expireBlacklistCheck(CameraShotActivity.this);
                                ConfigPrefs.expireAttestation(CameraShotActivity.this);
                                AppActions.closeScreen(CameraShotActivity.this);
                            }
                        }
                );
            }
        }
    };

    /**
     * Sets the initial control state and installs the single camera listener that carries out
     * deferred captures and receives the finished photos and videos. onCreate calls it once, after
     * the preview has been sized.
     */
    public void setupCamera() {
        setCaptureEnabled(false);
        setControlsVisible(true);
        updateFlashIcon(cameraView.getFlash(), false);

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(CameraException exception) {
                super.onCameraError(exception);
                timber.log.Timber.d("onCameraError");
                timber.log.Timber.e(exception, "Reason: " + exception.getReason());

                // A failed recording leaves the chronometer running, so it is stopped and hidden
                // and the controls are unlocked before the error is shown.
                durationText.setVisibility(View.GONE);
                durationText.stop();
                setCaptureEnabled(false);

                getHelper().showError(
                        getString(R.string.error),
                        getString(R.string.camera_failed) + " : " + exception.getReason(),
                        getString(R.string.ok),
                        new DismissListener() {
                            @Override
                            public void dismiss() {
                                // Only an unrecoverable camera error closes the screen when the
                                // dialog is dismissed; otherwise the user stays and can try again.
                                if (exception.isUnrecoverable()) {
                                    finish();
                                }
                            }
                        });
            }

            @Override
            public void onCameraOpened(CameraOptions options) {
                super.onCameraOpened(options);
                timber.log.Timber.i("onCameraOpened");
                logCameraInfo();

                // Deferred actions run 500 ms after opening and then all three flags are cleared
                // together. A flag set during those 500 ms is therefore also consumed or dropped
                // by this run.
                if (takePhotoPending || recordVideoPending || quickShotPending) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (takePhotoPending) {
                                timber.log.Timber.i("takePhotoAction1");
                                takePhotoAction();
                            }

                            if (recordVideoPending) {
                                timber.log.Timber.i("recordVideoAction1");
                                startRecordingAction();
                            }

                            if(quickShotPending){
                                startQuickShotCountdown();
                            }

                            takePhotoPending = false;
                            recordVideoPending = false;
                            quickShotPending = false;
                        }
                    }, 500);
                }
            }

            @Override
            public void onOrientationChanged(int orientation) {
                super.onOrientationChanged(orientation);
                timber.log.Timber.d("onOrientationChanged");
                // The controls are turned opposite to the device orientation so their icons stay
                // upright.
                rotateControls(orientation);
            }

            @Override
            public void onPictureTaken(final PictureResult result) {
                super.onPictureTaken(result);
                timber.log.Timber.d("onPictureTaken " + result.getSize());

                // A picture delivered while a video is still recording is dropped.
                if (cameraView.isTakingVideo()) {
                    return;
                }

                // The picture is written to a fresh upload file. A null file ends in
                // showFileError, which closes the screen; a file opens the multi-select screen
                // with the picture's size.
                result.toFile(MediaFiles.createUploadImage(), new FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        if (file != null) {
                            Size size = result.getSize();
                            openMultiSelect(file.getAbsolutePath(), size.getWidth(), size.getHeight());
                        } else {
                            showFileError();
                        }
                    }
                });
            }

            @Override
            public void onVideoTaken(VideoResult result) {
                super.onVideoTaken(result);
                timber.log.Timber.d("onVideoTaken " + result.getSize());

                Size size = result.getSize();

                durationText.setVisibility(View.GONE);
                durationText.stop();

                // Clip length is the time since the chronometer base set in startRecordingAction,
                // in milliseconds, and is truncated to an int.
                int duration = (int) (SystemClock.elapsedRealtime() - durationText.getBase());

                // Only clips longer than VideoShotFilter.maxVideoMillis go on; shorter ones unlock
                // the controls and show a message with the limit in whole seconds. For example, a
                // limit of 3500 ms would be shown as 3 because of integer division.
                if (duration > VideoShotFilter.maxVideoMillis) {
                    setCaptureEnabled(true);

                    ShotMultiSelectActivity.startRawVideo(CameraShotActivity.this, result.getFile().getAbsolutePath(), size.getWidth(), size.getHeight(), duration, challenge, PrefsStore.CODE_720);
                } else {
                    setCaptureEnabled(false);

                    getHelper().showMessage(getString(R.string.warning), getString(R.string.min_video_duration, String.valueOf((VideoShotFilter.maxVideoMillis / 1000))), getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Running angle for the camera-switch flip animation; it only grows, and onClick uses it mod
     * 360.
     */
    private int rotation = 0;

    private void rotateControls(int value) {

        // Any running animation is cancelled first so quick orientation changes do not leave the
        // buttons at a stale angle.
        cameraSwitcher.animate().cancel();
        cameraSwitcher.animate().rotation(-value).setDuration(500).start();

        flashSwitcher.animate().cancel();
        flashSwitcher.animate().rotation(-value).setDuration(500).start();

        closeButton.animate().cancel();
        closeButton.animate().rotation(-value).setDuration(500).start();
    }

    /**
     * Cycles the flash mode OFF -> ON -> AUTO -> OFF; TORCH, which this cycle never selects, goes
     * back to OFF. The returned value is read back from the view after setting, and onClick uses
     * it to pick the icon.
     */
    public Flash toggleFlash() {
        Flash flash = cameraView.getFlash();

        switch (flash) {
            case OFF:
                cameraView.setFlash(Flash.ON);
                break;

            case ON:
                cameraView.setFlash(Flash.AUTO);
                break;

            case AUTO:
                cameraView.setFlash(Flash.OFF);
                break;

            case TORCH:
                cameraView.setFlash(Flash.OFF);
                break;
        }

        return cameraView.getFlash();
    }

}
