/*
 * Robolectric tests of UploadService against the stub backend. queueShot signs a new user in and
 * waits for the settings to store an image config. It writes a 2400×1800 JPEG, records its
 * fingerprint as the camera screen does, and can then alter one byte. Finally it queues the shot
 * as a group and starts the service. An intact shot must end posted, scaled to 1920 wide and
 * greyed by its saturation 0. An altered one must fail with the only-app-camera warning, before
 * any edited file or upload exists.
 */
package co.welmevia.service.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.actions.ApiRequests;
import app.fileid.FileIdChecker;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.util.MediaFiles;
import app.util.MediaManager;
import app.util.PrefsStore;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private final State st = Host.backend().state();
    private State.User me;
    private ServiceController<UploadService> service;

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /** Signs in, takes a photo with its fingerprint as the camera screen does, queues it and starts the service. */
    private ShareMedia queueShot(boolean changedAfterwards) throws Exception {
        WAApplication app = (WAApplication) RuntimeEnvironment.getApplication();
        // nanoTime makes the username unique, so shares and uploads can later be found by this
        // user's id alone.
        me = st.addUser(null, "uploader" + System.nanoTime(), "Up", "Loader");
        PrefsStore.saveAccessToken(st.tokenFor(me), app);
        ApiRequests.fetchSettingsInfo(app);
        // The service is started only after the fetched settings have stored an image config.
        assertTrue(Launcher.idleUntil(() -> PrefsStore.getShotConfig(app).getImages() != null, 10000));
        File photo = new File(app.getCacheDir(), "shot" + System.nanoTime() + ".jpg");
        Bitmap b = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShareMedia m = MediaManager.ensureItemId(new ShareMedia());
        m.setType(ShotType.PHOTO_SHOT);
        m.setLocalMediaUrl(photo.getPath());
        m.setOriginalWidth(2400);
        m.setOriginalHeight(1800);
        // Saturation 0 is the edit the first test checks. The photo's red 30 and blue 200 differ
        // by 170 before greying and must end within 8 of each other.
        m.getMediaProperty().setSaturation(0);
        // The fingerprint is taken from the file as written, before any later change, as the
        // camera screen would record it.
        m.addFileCs(FileIdChecker.generateFileId(photo.getPath()));
        if (changedAfterwards) try (RandomAccessFile f = new RandomAccessFile(photo, "rw")) {
            // One byte 10 bytes from the end is overwritten, so the file content no longer matches
            // the fingerprint recorded above.
            f.seek(photo.length() - 10);
            f.write(0x55);
        }
        Share shot = new Share();
        shot.setMediaList(Collections.singletonList(m));
        MediaManager.addGroup(shot);
        // Starts the service with flags 0 and start id 1.
        service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        return m;
    }

    @Test
    public void aShotIsCheckedEditedCompressedUploadedThenPosted() throws Exception {
        queueShot(false);
        assertTrue(Launcher.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 60000));
        assertTrue(PrefsStore.getPending(RuntimeEnvironment.getApplication()).isEmpty());
        // The uploader's share is found by user id, which is unique for this test.
        State.Share posted = st.shares.values().stream().filter(s -> s.userId == me.id).findFirst().get();
        // The stored upload is looked up by a storage key containing the posted media's awsId.
        byte[] stored = st.storage.entrySet().stream().filter(e -> e.getKey().contains(posted.media.get(0).awsId))
                .findFirst().get().getValue().data;
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(1920, uploaded.getWidth());
        int pixel = uploaded.getPixel(100, 100);
        // The pixel's hex value is the failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
    }

    @Test
    public void aPhotoChangedSinceItWasTakenFailsBeforeAnyUpload() throws Exception {
        ShareMedia m = queueShot(true);
        assertTrue(Launcher.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 30000));
        // The failed shot stays in the pending list, holding the warning.
        ShareMedia failed = PrefsStore.getPending(RuntimeEnvironment.getApplication()).get(0).getMediaList().get(0);
        String camera = RuntimeEnvironment.getApplication().getString(R.string.only_app_camera_allowed);
        // The warning starts with the camera string followed by a newline.
        assertTrue(failed.getUploadStatus().getWarningMessage().startsWith(camera + "\n"));
        // No edited file exists, so the check stopped the work before the editing step.
        assertFalse(new File(MediaFiles.getEditedPath(m)).exists());
        // No upload record carries this user's id; Long.equals also copes with records whose
        // userId is null.
        assertFalse(st.uploads.values().stream().anyMatch(u -> Long.valueOf(me.id).equals(u.userId)));
    }
}
