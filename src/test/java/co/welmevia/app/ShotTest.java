/*
 * Drives the camera, select, post and upload screens end to end under the Robolectric runner,
 * against the backend state object st. user signs in a fresh account with a given xp, and device
 * grants permissions and turns GPS on. runServices and fix feed the location service a simulated
 * GPS fix. started and next take the next activity intent in order and build it. post chains the
 * camera, select and post screens and the place search dialog, runUpload runs the upload service,
 * and shareTitled reads the result back from st. ready stores the camera controller in
 * cameraScreen, so backToCamera only works after camera or ready has run.
 */
package co.welmevia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import app.actions.SavedShotsChecker;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model2.GeoPoint;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.util.MediaManager;
import app.util.PrefsStore;
import co.welmevia.service.location.LocationService;
import co.welmevia.service.upload.UploadService;
import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ShotTest {
    final State st = Host.backend().state();
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        Session.signOut();
        // Settings and the saved-shot list are reset after each test because several tests write
        // them directly through PrefsStore.
        PrefsStore.saveSettings("", app);
        PrefsStore.saveSavedShotMedias(new ArrayList<>(), app);
    }

    State.User user(int xp) {
        State.User u;
        synchronized (st) {
            // The suffixes come from the current user count, so each new user gets distinct ones
            // as long as users are only added. For example, with 3 users the phone is
            // "+491511000003" and the name is "shooter3".
            u = st.addUser("+49151" + (1000000 + st.users.size()), "shooter" + st.users.size(), "Sam", "Shooter");
            u.xp = xp;
        }
        Session.signIn(st, u);
        PrefsStore.saveLocation(48.85, 2.35, app); // a returning user: the first fix fetches no start task window
        return u;
    }

    /** The device: the user granted the app's permissions and GPS is on. */
    void device() {
        // Granted permissions let the camera, recording and location screens open without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The system runs the app's started location service commands. */
    void runServices() {
        Intent svc;
        // getNextStartedService removes each intent as it reads it. Any intent that is not for the
        // location service is dropped here, and n supplies the increasing start id, 1 for the
        // first location command, 2 for the next, and so on.
        for (int n = 1; (svc = shadowOf(app).getNextStartedService()) != null; n++)
            if (svc.getComponent() != null && svc.getComponent().getClassName().equals(LocationService.class.getName()))
                Robolectric.buildService(LocationService.class, svc).create().startCommand(0, n);
    }

    void fix(double lat, double lon, boolean mock) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // An accuracy of 8 m is what the camera screen shows as "8 m" and what the location test
        // expects as the stored horizontal accuracy.
        l.setAccuracy(8f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        l.setMock(mock);
        // The shadow clock moves 6 s forward before each simulated fix, so consecutive fixes are
        // at least six seconds apart on the elapsed clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        shadowOf(locations()).simulateLocation(l);
        // The condition is never true, so this just lets queued work run for the full 200 ms, and
        // the result is ignored.
        Launcher.idleUntil(() -> false, 200);
    }

    static void tap(View v) {
        // The press and release are 50 ms apart at point (10, 10), which counts as a short tap
        // rather than the hold that record uses for video.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Running the main looper for 400 ms lets click handlers and anything they post finish
        // before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // The one-element array lets the lambda hand the intent back out. Each call takes the next
        // started activity, so calls must follow the order in which screens were opened.
        Intent[] i = new Intent[1];
        assertTrue(Launcher.idleUntil(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null, 10000));
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        // setup moves the built activity through create, start and resume, using the very intent
        // the app sent.
        return Robolectric.buildActivity(type, i[0]).setup();
    }

    static boolean click(View v, String text) {
        // The search is depth-first and stops at the first TextView with exactly this text whose
        // performClick reports a listener. It returns false when nothing matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.performClick()) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (click(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static List<String> texts2(Dialog d) {
        List<String> t = new ArrayList<>();
        // A null dialog gives an empty list, so callers can poll before any dialog has been shown.
        if (d != null) Launcher.collectTexts(d.getWindow().getDecorView(), t);
        return t;
    }

    static List<String> texts(Activity a) {
        List<String> t = new ArrayList<>();
        Launcher.collectTexts(a.getWindow().getDecorView(), t);
        return t;
    }

    /** The latest shown dialog with this text (the start's task window may come over it). */
    static Dialog dialogWith(String text) {
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        // The newest dialog is checked first, so a dialog shown later on top of this one does not
        // hide the match.
        java.util.Collections.reverse(shown);
        return shown.stream().filter(d -> texts2(d).contains(text)).findFirst().orElse(null);
    }

    /**
     * Set by ready and driven through pause, stop, restart and resume by backToCamera.
     */
    ActivityController<CameraShotActivity> cameraScreen;

    CameraShotActivity camera() {
        device();
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        // Tapping the media icon starts the camera screen, and started reads that intent next.
        main.findViewById(R.id.iv_media).performClick();
        return ready(started(main, CameraShotActivity.class));
    }

    /** The camera screen once the device's first fix came and its camera opened. */
    CameraShotActivity ready(ActivityController<CameraShotActivity> screen) {
        cameraScreen = screen;
        // The location service commands run before the fix is simulated, the same order
        // backToCamera uses after resuming.
        runServices();
        fix(41.0082, 28.9784, false);
        // The test waits up to 5 s for the camera view to report it is open, because shots taken
        // before that would fail.
        assertTrue(Launcher.idleUntil(((CameraView) screen.get().findViewById(R.id.camera))::isOpened, 5000));
        return screen.get();
    }

    /** Camera → select → post screen with a title and a place from LocationSearchDialog, then Send. */
    ShotMultiPostActivity postPhoto(String title) {
        return postPhoto(title, select -> {
        });
    }

    ShotMultiPostActivity postPhoto(String title, java.util.function.Consumer<ShotMultiSelectActivity> edit) {
        return post(title, cam -> tap(cam.findViewById(R.id.record_button)), edit);
    }

    ShotMultiPostActivity post(String title, java.util.function.Consumer<CameraShotActivity> shoot, java.util.function.Consumer<ShotMultiSelectActivity> edit) {
        return post(camera(), title, shoot, edit);
    }

    ShotMultiPostActivity post(CameraShotActivity cam, String title, java.util.function.Consumer<CameraShotActivity> shoot, java.util.function.Consumer<ShotMultiSelectActivity> edit) {
        synchronized (st) {
            // The place sits close to the camera fix at 41.0082, 28.9784, so the location search
            // can list it.
            st.addPoi("Galata Tower", "Istanbul", "Turkey", 41.0256, 28.9742);
        }
        shoot.accept(cam);
        ShotMultiSelectActivity select = next(cam, ShotMultiSelectActivity.class);
        edit.accept(select);
        select.findViewById(R.id.textViewPostUpdate).performClick();
        ShotMultiPostActivity post = next(select, ShotMultiPostActivity.class);
        ((EditText) post.findViewById(R.id.editTextShareTitle)).setText(title);
        post.findViewById(R.id.linearLayoutLocation).performClick();
        Launcher.idleUntil(() -> false, 300);
        LocationSearchDialog dialog = (LocationSearchDialog) post.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LocationSearchDialog).findFirst().get();
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerViewSearchLocations);
        // The list must hold more than one row, because the row at adapter position 1 is the one
        // tapped.
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() > 1, 5000));
        // Without a measure and layout at 480 by 800 no view holders exist, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The touch lands at the row's centre. For a row 480 wide starting at 0, x is 240, and y
        // is its top plus half its height.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y, 0));
        Launcher.idleUntil(() -> false, 300);
        // Choosing the place shows its name with a leading "@" on the post screen.
        assertTrue(texts(post).contains("@Galata Tower"));
        post.findViewById(R.id.textViewPost).performClick();
        // Sending finishes the post screen and leaves the upload to the service that runUpload
        // runs.
        assertTrue(Launcher.idleUntil(post::isFinishing, 5000));
        return post;
    }

    /** The system runs the upload service the post screen started. */
    void runUpload() {
        Intent svc, up = null;
        // Every started service is drained and the last upload service intent is kept. A
        // runServices call between posting and this point would remove that intent first.
        while ((svc = shadowOf(app).getNextStartedService()) != null)
            if (svc.getComponent() != null && svc.getComponent().getClassName().equals(UploadService.class.getName())) up = svc;
        assertNotNull(up);
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, up).create().startCommand(0, 1);
        // The upload counts as done when the service stops itself, which the test waits up to 20 s
        // for. The service is then destroyed.
        assertTrue(Launcher.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 20000));
        service.destroy();
    }

    State.Share shareTitled(String title) {
        synchronized (st) {
            // Returns the first share with this exact title, or null while none has arrived.
            return st.shares.values().stream().filter(s -> title.equals(s.title)).findFirst().orElse(null);
        }
    }

    @Test
    public void takesAPhotoWithFlashAndCameraSwitch() throws Exception {
        user(150);
        CameraShotActivity cam = camera();
        CameraView view = cam.findViewById(R.id.camera);
        assertEquals("8 m", ((TextView) cam.findViewById(R.id.tvGpsAcc)).getText().toString());
        cam.findViewById(R.id.flash_switcher).performClick();
        // One click on the flash switcher moves the flash to ON.
        assertEquals(Flash.ON, view.getFlash());
        cam.findViewById(R.id.camera_switcher).performClick();
        assertTrue(Launcher.idleUntil(() -> view.getFacing() == Facing.FRONT && view.isOpened(), 5000));
        tap(cam.findViewById(R.id.record_button));
        ShotMultiSelectActivity select = next(cam, ShotMultiSelectActivity.class);
        ShareMedia media = (ShareMedia) select.getIntent().getSerializableExtra("shareMedia");
        assertEquals(ShotType.PHOTO_SHOT, media.getType());
        assertEquals(41.0082, media.getLocation().getLat(), 1e-3);
        Bitmap picture = BitmapFactory.decodeFile(media.getLocalMediaUrl());
        // The stored picture's longer side is expected to be exactly 800 pixels, whichever way it
        // is oriented.
        assertEquals(800, Math.max(picture.getWidth(), picture.getHeight()));
    }

    /** The select screen's shot is saved and the user comes back to the camera, which was stopped or only paused meanwhile. */
    void backToCamera(ActivityController<ShotMultiSelectActivity> select, boolean stop) {
        // The camera is paused, and stopped when stop is true, while the select screen covers it.
        // After the save dialog, select pauses before the camera restarts and resumes, and select
        // is stopped and destroyed last.
        cameraScreen.pause();
        if (stop) cameraScreen.stop();
        select.get().findViewById(R.id.textViewCancel).performClick();
        // Cancelling asks whether to keep the shot, and choosing save stores it in the saved-shot
        // list that choosesUpToFiveSavedShotsWithTheFaceAdvice later reads.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.save));
        assertTrue(select.get().isFinishing());
        select.pause();
        if (stop) cameraScreen.restart();
        cameraScreen.resume();
        select.stop().destroy();
        assertTrue(Launcher.idleUntil(((CameraView) cameraScreen.get().findViewById(R.id.camera))::isOpened, 5000));
        runServices(); // the resume's high-accuracy start clears the stored fix: a shot needs the device's next one
        fix(41.0082, 28.9784, false);
        Launcher.idleUntil(() -> false, 3000); // taps within 3 s of the last (by the wall clock) are ignored
    }

    @Test
    public void takesASecondPhotoAfterComingBackFromTheSelectScreen() {
        user(150);
        CameraShotActivity cam = camera();
        // The first pass only pauses the camera and the second also stops it, so a return from
        // both paths is tested before the final shot.
        for (boolean stop : new boolean[]{false, true}) {
            tap(cam.findViewById(R.id.record_button));
            backToCamera(started(cam, ShotMultiSelectActivity.class), stop);
        }
        tap(cam.findViewById(R.id.record_button));
        ShotMultiSelectActivity select = next(cam, ShotMultiSelectActivity.class);
        assertEquals(ShotType.PHOTO_SHOT, ((ShareMedia) select.getIntent().getSerializableExtra("shareMedia")).getType());
    }

    @Test
    public void theCameraStaysLockedBelowLevelTwoBehindTheFirstShotTask() {
        user(0);
        device();
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_media).performClick();
        // A user with zero xp gets a task dialog in place of the camera, which is why no activity
        // has started yet.
        assertTrue(Launcher.idleUntil(() -> texts2(ShadowDialog.getLatestDialog()).contains("Take your first shot"), 5000));
        assertNull(shadowOf(main).getNextStartedActivity());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Go");
        // peekNextStartedActivity leaves the intent in place so the next line can take it and
        // check its class.
        assertTrue(Launcher.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        assertEquals(CameraShotActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Holds the record button for the given seconds. */
    static void record(CameraShotActivity cam, int seconds) {
        CameraView view = cam.findViewById(R.id.camera);
        View button = cam.findViewById(R.id.record_button);
        long down = SystemClock.uptimeMillis();
        // The press uses the current uptime as its down time, and the release reuses that down
        // time so the two form a single hold.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(Launcher.idleUntil(() -> {
            // The main looper advances 100 ms on each poll, since recording only starts after the
            // press has been held for a while.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.isTakingVideo();
        }, 5000));
        Launcher.idleUntil(() -> false, 500); // the camera's thread starts the recorder
        // The shadow clock advances the requested seconds while the button stays pressed, which
        // sets the clip's length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void recordsAVideoByHoldingTheButton() {
        user(150);
        CameraShotActivity cam = camera();
        record(cam, 4);
        ShotMultiSelectActivity select = next(cam, ShotMultiSelectActivity.class);
        ShareMedia media = (ShareMedia) select.getIntent().getSerializableExtra("shareMedia");
        assertEquals(ShotType.VIDEO_SHOT, media.getType());
        // A clip over 1000 bytes shows the recorder wrote real frames.
        assertTrue(new java.io.File(media.getLocalMediaUrl()).length() > 1000);
        // the clip carries the window the trimmer filled: played again after a pause, it goes on
        assertTrue(texts(select).toString(), Launcher.idleUntil(() -> texts(select).contains("0:00 - 0:04  (4s)"), 10000));
        select.findViewById(R.id.imageViewSwitchView).performClick();
        VideoPlayerActivity video = next(select, VideoPlayerActivity.class);
        video.findViewById(R.id.ivVideoPause).performClick();
        video.findViewById(R.id.ivVideoPlay).performClick();
        Launcher.idleUntil(() -> false, 500);
        // After pause and play the player must again be set to play when ready.
        assertTrue(((com.google.android.exoplayer2.ui.PlayerView) video.findViewById(R.id.vv_preview)).getPlayer().getPlayWhenReady());
    }

    @Test
    public void aTrimmedVideoIsWhatTheBackendStores() throws Exception {
        user(150);
        // An 8 s clip gives the starting range "0:00 - 0:08  (8s)".
        post("Trimmed", cam -> record(cam, 8), select -> {
            android.view.ViewGroup trimmer = select.findViewById(R.id.videoShareLayout);
            assertTrue(texts(select).toString(), Launcher.idleUntil(() -> texts(select).contains("0:00 - 0:08  (8s)"), 10000));
            trimmer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            trimmer.layout(0, 0, 480, 800);
            // The touch target is reached through fixed child positions inside the trimmer layout,
            // so it depends on how that layout is nested.
            View range = ((android.view.ViewGroup) ((android.view.ViewGroup) trimmer.getChildAt(0)).getChildAt(1)).getChildAt(1);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
                range.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : 200, 10, 0));
            assertTrue(texts(select).toString(), texts(select).stream().anyMatch(t -> t.startsWith("0:03 - 0:08")));
        });
        runUpload();
        assertTrue(Launcher.idleUntil(() -> shareTitled("Trimmed") != null, 30000));
        java.io.File clip = java.io.File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(clip.toPath(), new URL(shareTitled("Trimmed").media.get(0).url).openStream().readAllBytes());
        // The probe prints key=value lines with no section wrappers, which Properties.load reads
        // as width, height and duration.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height:format=duration", "-of", "default=nw=1", clip.getPath()).start();
        java.util.Properties found = new java.util.Properties();
        found.load(probe.getInputStream());
        assertEquals(5, Double.parseDouble(found.getProperty("duration")), 0.5);
        State.Media stored = shareTitled("Trimmed").media.get(0);
        // The stored media record's size has to match the uploaded file's real frame size.
        assertEquals(stored.width + "x" + stored.height, found.getProperty("width") + "x" + found.getProperty("height"));
    }

    @Test
    public void theQuickShotTakesAPhotoByItself() {
        State.User me = user(150);
        PrefsStore.saveSettings(new com.google.gson.Gson().toJson(me.settings), app); // as sign-in stores them
        CameraShotActivity cam = camera();
        // With the settings stored, 4 s of idle time is enough for the camera to take a photo with
        // no tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShotMultiSelectActivity select = next(cam, ShotMultiSelectActivity.class);
        assertEquals(ShotType.PHOTO_SHOT, ((ShareMedia) select.getIntent().getSerializableExtra("shareMedia")).getType());
    }

    @Test
    public void choosesUpToFiveSavedShotsWithTheFaceAdvice() {
        user(150);
        CameraShotActivity cam = camera();
        CameraView view = cam.findViewById(R.id.camera);
        tap(cam.findViewById(R.id.record_button));
        ActivityController<ShotMultiSelectActivity> first = started(cam, ShotMultiSelectActivity.class);
        assertEquals("Earthpix", ((TextView) first.get().findViewById(R.id.textViewTitle)).getText().toString());
        ShareMedia landscape = (ShareMedia) first.get().getIntent().getSerializableExtra("shareMedia");
        // The face count is filled in after the select screen opens, so it is polled for up to 5
        // s.
        assertTrue(Launcher.idleUntil(() -> landscape.getMediaProperty().getFaceCount() == 0, 5000)); // the back camera's picture has no face
        backToCamera(first, false);
        cam.findViewById(R.id.camera_switcher).performClick();
        assertTrue(Launcher.idleUntil(() -> view.getFacing() == Facing.FRONT && view.isOpened(), 5000));
        tap(cam.findViewById(R.id.record_button));
        ActivityController<ShotMultiSelectActivity> selfie = started(cam, ShotMultiSelectActivity.class);
        TextView advice = selfie.get().findViewById(R.id.textViewTitle);
        assertTrue(Launcher.idleUntil(() -> "Selfie".equals(advice.getText().toString()), 5000)); // the face found in the front camera's picture
        backToCamera(selfie, false);
        List<ShareMedia> saved = PrefsStore.getSavedShotMedias(app);
        assertEquals(2, saved.size());
        // Index 0 is the back-camera shot and index 1 is the selfie.
        assertEquals(1, saved.get(1).getMediaProperty().getFaceCount());
        // Five more saved shots, copies of the selfie.
        for (long id = 1; id <= 5; id++) {
            // A Gson round trip makes an independent copy. Ids are the selfie's id plus 1 to 5,
            // which keeps them apart from the selfie itself.
            ShareMedia m = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(saved.get(1)), ShareMedia.class);
            m.setShareMediaId(saved.get(1).getShareMediaId() + id);
            saved.add(m);
        }
        PrefsStore.saveSavedShotMedias(saved, app);
        // After the copies, seven shots are saved, and the select screen is reopened on the
        // selfie.
        ShotMultiSelectActivity.startWithShot(cam, saved.get(1), null, PrefsStore.CODE_720);
        ShotMultiSelectActivity select = next(cam, ShotMultiSelectActivity.class);
        assertEquals("Selfie", ((TextView) select.findViewById(R.id.textViewTitle)).getText().toString());
        select.findViewById(R.id.tvAddShots).performClick();
        android.widget.GridView grid = select.findViewById(R.id.gridViewGalerySelection);
        // The gallery is expected to list six of the seven saved shots.
        assertEquals(6, grid.getAdapter().getCount());
        // Each pick reopens the gallery and taps one more item. After five picks the selector must
        // hold five, and the last toast is the five-shot limit.
        for (int i = 1; i < 6; i++) {
            select.findViewById(R.id.tvAddShots).performClick();
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.rlItem).performClick();
        }
        assertEquals(5, ((co.welmevia.customviews.ShareMediaSelector) select.findViewById(R.id.shareMediaEditorSelector)).getCount());
        assertEquals(app.getString(R.string.cant_select_more_than_five_shots), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMockLocationClosesTheCameraWithTheWarning() {
        user(150);
        CameraShotActivity cam = camera();
        // A second fix marked as mock, after the camera has opened, sets the mock flag and shows
        // the warning.
        fix(41.0082, 28.9784, true);
        assertTrue(PrefsStore.isMock(app));
        Dialog warning = dialogWith(app.getString(R.string.mock_settings_warning));
        assertNotNull(warning);
        click(warning.getWindow().getDecorView(), app.getString(R.string.ok));
        Launcher.idleUntil(cam::isFinishing, 2000);
        assertTrue(cam.isFinishing());
        synchronized (st) {
            // The backend must have logged an event starting with this prefix, and the full list
            // is printed if it has not.
            assertTrue(st.events.toString(), st.events.stream().anyMatch(e -> e.startsWith("MLti4rf")));
        }
    }

    @Test
    public void postsAndUploadsAShot() throws Exception {
        State.User me = user(150);
        postPhoto("Golden Horn");
        // Right after posting, the shot waits as the single pending upload.
        assertEquals(1, PrefsStore.getPending(app).size());
        runUpload();
        assertTrue(Launcher.idleUntil(() -> shareTitled("Golden Horn") != null, 20000));
        State.Share s = shareTitled("Golden Horn");
        assertEquals(me.id, s.userId);
        assertEquals("Galata Tower", st.pois.get(s.poiId).name);
        assertTrue(s.tags.contains("Earthpix"));
        // The stored media URL is fetched over HTTP and must come back as a decodable JPEG.
        HttpURLConnection c = (HttpURLConnection) new URL(s.media.get(0).url).openConnection();
        byte[] served = c.getInputStream().readAllBytes();
        assertEquals("image/jpeg", c.getContentType());
        assertNotNull(BitmapFactory.decodeByteArray(served, 0, served.length));
        // The pending list only empties after the backend holds the share.
        assertTrue(Launcher.idleUntil(() -> PrefsStore.getPending(app).isEmpty(), 5000));
    }

    @Test
    public void aFilteredPhotoIsWhatTheBackendStores() throws Exception {
        user(150);
        postPhoto("Filtered", select -> {
            RecyclerView thumbs = select.findViewById(R.id.filter_fragment).findViewById(R.id.recycler_view);
            assertTrue(Launcher.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // Filter thumbnails load in the background, so the main looper advances 200 ms per
                // poll until more than one thumbnail is shown.
                return thumbs.getAdapter().getItemCount() > 1 && thumbs.getVisibility() == View.VISIBLE;
            }, 10000));
            thumbs.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            thumbs.layout(0, 0, 480, 200);
            thumbs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail).performClick();
        });
        runUpload();
        assertTrue(Launcher.idleUntil(() -> shareTitled("Filtered") != null, 20000));
        byte[] served = new URL(shareTitled("Filtered").media.get(0).url).openStream().readAllBytes();
        Bitmap b = BitmapFactory.decodeByteArray(served, 0, served.length);
        int sky = b.getPixel(b.getWidth() / 2, 4); // the camera's sky is rgb(90, 160, 230); "Vivid" saturates it
        // The camera's sky has blue minus red of 230 - 90 = 140, so a gap above 160 shows the
        // chosen filter was applied to the uploaded file.
        assertTrue(Integer.toHexString(sky), android.graphics.Color.blue(sky) - android.graphics.Color.red(sky) > 160);
    }

    @Test
    public void aFileChangedAfterCaptureIsRefused() throws Exception {
        user(150);
        postPhoto("Changed");
        String path = MediaManager.findPendingMedia().second.getLocalMediaUrl();
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(path, "rw")) {
            // Three bytes are overwritten 10 bytes before the end of the file. The file keeps its
            // size but its contents differ from the capture.
            f.seek(f.length() - 10);
            f.write(new byte[]{1, 2, 3});
        }
        runUpload();
        assertTrue(Launcher.idleUntil(() -> PrefsStore.getPending(app).get(0).getActiveUploadStatus() != null, 10000));
        String warning = PrefsStore.getPending(app).get(0).getActiveUploadStatus().getWarningMessage();
        assertTrue(warning, warning.startsWith(app.getString(R.string.only_app_camera_allowed)));
        // A refused file leaves a warning on the pending item and no share on the backend.
        assertNull(shareTitled("Changed"));
    }

    @Test
    public void editsAnExistingPost() {
        State.User me = user(150);
        State.Share mine;
        synchronized (st) {
            mine = st.addShare(me, st.addPoi("Galata Tower", "Istanbul", "Turkey", 41.0256, 28.9742), "Old title", "EARTHSHOT", "Earthpix");
        }
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        Share[] got = new Share[1];
        // The share is fetched through the app's own API client, so the edit screen gets the same
        // Share model the app builds from the backend.
        RetrofitClient.getRetrofit().create(ShotApiService.class).getShare(mine.id).enqueue(new ResponseCallback<Share>(main) {
            @Override
            protected void onSuccess(retrofit2.Response<Share> response) {
                got[0] = response.body();
            }
        });
        assertTrue(Launcher.idleUntil(() -> got[0] != null, 5000));
        ShotMultiEditActivity.start(main, got[0]);
        ShotMultiEditActivity edit = next(main, ShotMultiEditActivity.class);
        // In edit mode the post button is labelled update.
        assertTrue(texts(edit).contains(app.getString(R.string.update)));
        ((EditText) edit.findViewById(R.id.editTextShareTitle)).setText("New title");
        edit.findViewById(R.id.textViewPost).performClick();
        assertTrue(Launcher.idleUntil(edit::isFinishing, 5000));
        // mine is the very record held in st, so the new title shows on it directly.
        assertEquals("New title", mine.title);
    }

    @Test
    public void theLocationServiceRecordsDeviceFixes() {
        user(150);
        device();
        Launcher.launch(null, WelmeVia.class, 30000);
        runServices();
        fix(52.52, 13.405, false);
        GeoPoint at = PrefsStore.getLocation(app);
        assertEquals(52.52, at.getLat(), 1e-3);
        // The stored accuracy matches the 8 m set on each simulated fix.
        assertEquals(8.0, PrefsStore.getGpsDetails(app).getHorizontalAccuracy(), 1e-6);
        assertFalse(PrefsStore.isMock(app));
    }

    @Test
    public void savedShotsExpireAfterAWeekWithAnAlert() throws Exception {
        user(150);
        List<ShareMedia> saved = new ArrayList<>();
        // Each shot is its day count plus one hour old, so none of them lands exactly on a
        // whole-day boundary.
        for (int days : new int[]{8, 6, 1}) {
            ShareMedia m = new ShareMedia();
            m.setShareMediaId((long) days);
            m.setType(ShotType.PHOTO_SHOT);
            m.setMediaDate(org.threeten.bp.OffsetDateTime.now().minusDays(days).minusHours(1));
            saved.add(m);
        }
        PrefsStore.saveSavedShotMedias(saved, app);
        java.lang.reflect.Field last = SavedShotsChecker.class.getDeclaredField("lastCheckTime");
        last.setAccessible(true);
        // Setting the static last check time to zero lets the check run on this launch instead of
        // waiting for its interval.
        last.setLong(null, 0);
        Launcher.launch(null, WelmeVia.class, 30000);
        // Of the shots aged 8, 6 and 1 days, only the 8-day one is removed, which leaves two.
        assertTrue(Launcher.idleUntil(() -> PrefsStore.getSavedShotMedias(app).size() == 2, 10000));
        // The expiry alert comes later, so the main looper advances 21 s before the dialog naming
        // one removed shot is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        String alert = app.getString(R.string.older_shots_messages, "1");
        assertTrue(Launcher.idleUntil(() -> dialogWith(alert) != null, 5000));
    }
}
