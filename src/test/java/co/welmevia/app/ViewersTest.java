/*
 * Robolectric tests that drive the app's viewer screens against the stub backend: a share is added
 * to the shared state and a user is signed in, and only then is the main WelmeVia screen launched
 * to act as the starting context. The first test opens the same picture three ways: by its URL, as
 * a local filtered photo, and as a video clip that is then paused. The second opens the quick view
 * for the share and closes it with a touch outside the post. PostDetailTest supplies the state,
 * user, activity-following and teardown helpers.
 */
package co.welmevia.app;

import static co.welmevia.app.PostDetailTest.follow;
import static co.welmevia.app.PostDetailTest.newUser;
import static co.welmevia.app.PostDetailTest.st;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model2.ShareMedia;
import app.model2.ShotType;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.State;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    @After
    public void close() { PostDetailTest.closeAll(); }

    /**
     * An image counts as shown only when the view holds a decoded BitmapDrawable and the loading
     * spinner is GONE. A placeholder of another drawable type, or a spinner that is still visible
     * or invisible, keeps this false, so polling it waits for the load to finish.
     */
    static boolean shown(ImageViewerBaseActivity a) {
        ImageView image = a.findViewById(R.id.touchImgeView);
        return image.getDrawable() instanceof BitmapDrawable && a.findViewById(R.id.progressBarLoading).getVisibility() == View.GONE;
    }

    @Test
    public void anImageByUrlALocalPhotoWithItsFilterAndAVideoClipAreShown() throws IOException {
        State.Share s;
        // The share is added while holding st()'s monitor, so the write does not interleave with
        // other code that locks the same state object.
        synchronized (st()) { s = st().addShare(newUser("ben"), null, "Full size", "EARTHSHOT", "Earthpix"); }
        Session.signIn(st(), newUser("ana"));
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);

        ImageViewerUrlActivity.start(main, s.media.get(0).url);
        // follow hands back the activity that the start call above launched, so the assertions can
        // look up views in it.
        ImageViewerUrlActivity byUrl = follow(ImageViewerUrlActivity.class).get();
        assertTrue(Launcher.idleUntil(() -> shown(byUrl), 10000));

        File photo = new File(main.getFilesDir(), "shot.png");
        // The picture the backend serves is downloaded into the app's files directory, which gives
        // the filter viewer a local path. Files.copy without options throws if shot.png already
        // exists.
        try (InputStream in = new URL(s.media.get(0).url).openStream()) { Files.copy(in, photo.toPath()); }
        ShareMedia local = new ShareMedia();
        local.setType(ShotType.PHOTO_SHOT);
        local.setLocalMediaUrl(photo.getPath());
        ImageViewerPhotoFilterActivity.start(main, local);
        ImageViewerPhotoFilterActivity filtered = follow(ImageViewerPhotoFilterActivity.class).get();
        assertTrue(Launcher.idleUntil(() -> shown(filtered), 10000));

        // The same media object is reused, with only its type switched to video, so the player
        // receives the same local path.
        local.setType(ShotType.VIDEO_SHOT);
        VideoPlayerActivity.launchVideo(main, local);
        VideoPlayerActivity video = follow(VideoPlayerActivity.class).get();
        PlayerView player = video.findViewById(R.id.vv_preview);
        // The player is expected to start with play-when-ready set. The pause button must clear it
        // and bring the play button back into view.
        assertTrue(player.getPlayer().getPlayWhenReady());
        video.findViewById(R.id.ivVideoPause).performClick();
        assertEquals(false, player.getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, video.findViewById(R.id.ivVideoPlay).getVisibility());
    }

    @Test
    public void theQuickViewShowsAPostOverTheScreenAndClosesOnATouchOutside() throws IOException {
        State.Share s;
        synchronized (st()) { s = st().addShare(newUser("ben"), null, "Quick look", "EARTHSHOT", "Earthpix"); }
        Session.signIn(st(), newUser("ana"));
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        // The share is fetched synchronously through the app's own Retrofit API, so the quick view
        // gets the API model of the share rather than the stub's State object.
        ShareQuickViewActivity.openShare(main, RetrofitClient.getRetrofit().create(ShotApiService.class).getShare(s.id).execute().body(), null, false);
        ShareQuickViewActivity quick = follow(ShareQuickViewActivity.class).get();
        // over a map the compact view shows the photo with its time, without author or title
        assertEquals(View.VISIBLE, quick.findViewById(R.id.shareQuickViewLayout).getVisibility());
        assertEquals("[now]", PostDetailTest.texts(quick).toString());
        View background = quick.findViewById(R.id.quickViewBackgroundLayout);
        // A single ACTION_DOWN is built at (5, 5) near the background's top-left corner, outside
        // the post card. A finishing activity shows that this touch alone closed the quick view.
        long t = android.os.SystemClock.uptimeMillis();
        background.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(quick.isFinishing());
    }
}
