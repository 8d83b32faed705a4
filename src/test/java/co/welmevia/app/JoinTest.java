/*
 * Robolectric tests of joining and signing back in by phone number, run against the stub backend,
 * whose extraJoinSteps adds CAPTCHA, SHOT, PHOTO or LOCATION steps to the flow. joinFromTheStart()
 * opens the join dialog from the main screen and submits a number. submit(), birthday() and
 * selfie() each perform one step, and browse() plays the browser for the captcha page. Each
 * activity obtained through next() is kept so restore() can tear it down; restore() then signs
 * out, clears the extra steps and drops the shares the test added. Checks look at dialog titles,
 * the stored prefs and the backend's users, uploads and shares.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.github.ialokim.phonefield.PhoneInputLayout;

import app.actions.AppActions;
import app.model2.Share;
import app.util.PrefsStore;
import co.welmevia.service.location.LocationService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {
    private final State st = Host.backend().state();
    /**
     * Controllers of the activities built through next(); restore() pauses, stops and destroys
     * them in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Share ids that exist when this test instance is made. JUnit creates a new instance for each
     * test, so restore() keeps only these and removes shares added during the test.
     */
    private final Set<Long> sharesBefore = new HashSet<>(st.shares.keySet());

    @After
    public void restore() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        Session.signOut();
        synchronized (st) {
            st.extraJoinSteps.clear();
            st.shares.keySet().retainAll(sharesBefore);
        }
    }

    /** Builds the next activity of class c that the app started. */
    private <T extends Activity> T next(Class<T> c) {
        // Gets a controller for the started activity of class c and records it for teardown.
        ActivityController<T> ctl = started(c);
        opened.add(ctl);
        return ctl.get();
    }

    /** What the phone's WebView does with a page: loads it, keeps its cookies, tells the page's client it finished. */
    static String browse(Activity a, String url) {
        WebView view = a.findViewById(R.id.webview);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Reads the whole body as UTF-8; an IOException anywhere here fails the test as an
            // AssertionError.
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            c.getHeaderFields().forEach((k, v) -> {
                // Only Set-Cookie headers are copied, each value separately, into CookieManager
                // for this url; the status line has a null key, which never matches.
                if ("Set-Cookie".equalsIgnoreCase(k)) v.forEach(x -> CookieManager.getInstance().setCookie(url, x));
            });
            // Calls the client the activity set on its WebView, as the end of a real page load
            // would.
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
            return body;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private JoinDialogActivity joinFromTheStart(String phone) {
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        // From the main screen, the notifications button leads to the join dialog here.
        main.findViewById(R.id.iv_notification).performClick();
        JoinDialogActivity join = next(JoinDialogActivity.class);
        ((PhoneInputLayout) join.findViewById(R.id.phone_input)).getTextInputLayout().getEditText().setText(phone);
        join.findViewById(R.id.buttonJoin).performClick();
        // The title switches to enter_sms_code once the number is accepted, and the wait allows up
        // to 10 s.
        assertTrue(Launcher.idleUntil(() -> title(join).equals(join.getString(R.string.enter_sms_code)), 10000));
        return join;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tvJoinTitle)).getText().toString();
    }

    /** Types the text into the step's field and taps join; waits for the answer. */
    private void submit(JoinDialogActivity join, int field, String text) {
        // Clears earlier toasts, so getTextOfLatestToast afterwards sees only this submit's
        // message.
        ShadowToast.reset();
        ((EditText) join.findViewById(field)).setText(text);
        join.findViewById(R.id.buttonJoin).performClick();
        // Waits for the join button to be enabled again as the sign that the answer arrived. The
        // result isn't asserted, so a timeout only shows in the checks that follow.
        Launcher.idleUntil(() -> join.findViewById(R.id.buttonJoin).isEnabled(), 10000);
    }

    /** Picks the date the birthday dialog offers and taps join. */
    private static void birthday(JoinDialogActivity join) {
        // A single ACTION_DOWN at (0,0) on the birthday view opens its date dialog.
        join.birthdayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Accepts the offered date unchanged; signUpByPhone expects it to be exactly 18 years
        // before today.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarn).performClick();
        join.findViewById(R.id.buttonJoin).performClick();
    }

    /** On the selfie screen: takes the picture with the front camera and sends it; the screen closes once the backend took it. */
    private void selfie(PhotoCheckpointActivity photo) {
        // Camera and audio are granted before the camera screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The selfie code must be shown before the photo is taken.
        assertTrue(Launcher.idleUntil(() -> ((TextView) photo.findViewById(R.id.tvSelfieCode)).length() > 0, 10000));
        photo.findViewById(R.id.btnTakePhoto).performClick();
        CameraProfileActivity cam = next(CameraProfileActivity.class);
        ((ViewGroup) ((ViewGroup) cam.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(Launcher.idleUntil(cam::isFinishing, 10000));
        // Hands the camera's result back to the checkpoint screen, which Robolectric doesn't do on
        // its own.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        photo.findViewById(R.id.btnSend).performClick();
        // Sending the selfie may take up to 20 s.
        assertTrue(Launcher.idleUntil(photo::isFinishing, 20000));
    }

    @Test
    public void signUpByPhone() {
        String phone = "+33612345678";
        synchronized (st) {
            // Adds a captcha step to this sign-up, reached after the birthday.
            st.extraJoinSteps.add("CAPTCHA");
        }
        JoinDialogActivity join = joinFromTheStart(phone);
        // Picks a code that can't match the one sent: 111111 if the real code is 000000, and
        // 000000 otherwise.
        submit(join, R.id.editTextSMSCode, "000000".equals(st.smsCodes.get(phone)) ? "111111" : "000000");
        // A wrong code shows this toast and leaves the dialog on the SMS step.
        assertEquals("The code is not correct", ShadowToast.getTextOfLatestToast());
        assertEquals(join.getString(R.string.enter_sms_code), title(join));
        submit(join, R.id.editTextSMSCode, st.smsCodes.get(phone));
        assertEquals(join.getString(R.string.enter_birthday), title(join));
        // the birthday step offers "I forgot my birthday" to skip it, and no longer the SMS step's link
        assertEquals(android.view.View.VISIBLE, join.findViewById(R.id.textViewJoinNext).getVisibility());
        assertEquals(android.view.View.GONE, join.findViewById(R.id.textViewDidnotReceive).getVisibility());
        birthday(join);
        WebViewActivity web = next(WebViewActivity.class);
        // The captcha page's address is the URL the WebView last loaded.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        String page = browse(web, url);
        // The dot-all regex replaces the whole page with the digits between <b id=code> and </b>,
        // and those digits are sent back as the answer parameter. A page without that tag would be
        // sent whole as the answer.
        browse(web, url + "?answer=" + page.replaceAll("(?s).*<b id=code>(\\d+)</b>.*", "$1"));
        // The web activity must already be finishing after the answer page, with no wait, while
        // the join dialog is waited for.
        assertTrue(web.isFinishing());
        assertTrue(Launcher.idleUntil(join::isFinishing, 10000));
        State.User u = st.userByPhone(phone);
        // LocalDate's ISO text, year-month-day, of the date 18 years back.
        assertEquals("" + LocalDate.now().minusYears(18), u.birthday);
        // The user stored in prefs must be the one the backend created for this phone.
        assertEquals(Long.valueOf(u.id), PrefsStore.getUser(join).getId());
        // Settings are awaited separately after sign-in.
        assertTrue(Launcher.idleUntil(() -> PrefsStore.getSettings(join) != null, 10000));
    }

    @Test
    public void signInAgainWithPinAndOwnShots() {
        String phone = "+33698765432";
        State.User u;
        synchronized (st) {
            // An existing user with a PIN and three own shots, plus one share by another user that
            // must stay unpicked.
            u = st.addUser(phone, "back_again", "Back", "Again");
            u.pin = "2468";
            for (int i = 0; i < 3; i++) st.addShare(u, null, "Mine " + i, "EARTHSHOT");
            st.addShare(st.addUser(null, null, "Some", "One"), null, "Not mine", "EARTHSHOT");
            // SHOT adds a step where the returning user picks their own shots.
            st.extraJoinSteps.add("SHOT");
        }
        JoinDialogActivity join = joinFromTheStart(phone);
        submit(join, R.id.editTextSMSCode, st.smsCodes.get(phone));
        // A user with a PIN gets the PIN step after the SMS code.
        assertEquals(join.getString(R.string.enter_your_pin), title(join));
        ((EditText) join.findViewById(R.id.pinviewOtpView)).setText("2468");
        // Typing the four digits is enough to move on; no button is tapped.
        JoinShotControlActivity shots = next(JoinShotControlActivity.class);
        GridView grid = shots.findViewById(R.id.gv_ms);
        // More than three items means the share not owned by u is also listed.
        assertTrue(Launcher.idleUntil(() -> grid.getAdapter().getCount() > 3, 10000));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView builds a fresh item view for each position; the image click is made only for
            // shares titled Mine.
            if (((Share) grid.getAdapter().getItem(i)).getTitle().startsWith("Mine")) grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_grid).performClick();
        }
        shots.findViewById(R.id.buttonSend).performClick();
        assertTrue(Launcher.idleUntil(shots::isFinishing, 10000));
        assertEquals(Long.valueOf(u.id), PrefsStore.getUser(shots).getId());
        assertTrue(AppActions.isLoggedIn(shots));
    }

    @Test
    public void aReturningUserWithFewerThanThreeShotsIsNotAskedToChooseThem() {
        String phone = "+33698765433";
        synchronized (st) {
            // Only two own shots and no PIN. Even with SHOT added, the dialog must finish right
            // after the SMS code, with no shot screen and no PIN step.
            State.User u = st.addUser(phone, "two_shots", "Two", "Shots");
            for (int i = 0; i < 2; i++) st.addShare(u, null, "Mine " + i, "EARTHSHOT");
            st.extraJoinSteps.add("SHOT");
        }
        JoinDialogActivity join = joinFromTheStart(phone);
        submit(join, R.id.editTextSMSCode, st.smsCodes.get(phone));
        assertTrue(Launcher.idleUntil(join::isFinishing, 10000));
        assertTrue(AppActions.isLoggedIn(join));
    }

    @Test
    public void signUpWithASelfie() {
        String phone = "+33611223344";
        synchronized (st) {
            // PHOTO adds a selfie checkpoint after the birthday.
            st.extraJoinSteps.add("PHOTO");
        }
        JoinDialogActivity join = joinFromTheStart(phone);
        submit(join, R.id.editTextSMSCode, st.smsCodes.get(phone));
        birthday(join);
        selfie(next(PhotoCheckpointActivity.class));
        // Back in the dialog, join is tapped once more to finish.
        join.findViewById(R.id.buttonJoin).performClick();
        assertTrue(Launcher.idleUntil(join::isFinishing, 10000));
        State.User u = st.userByPhone(phone);
        assertEquals(Long.valueOf(u.id), PrefsStore.getUser(join).getId());
        synchronized (st) {
            // A CHECKPOINT upload must exist whose file is stored under profile/<publicId>.jpg.
            assertTrue(st.uploads.values().stream().anyMatch(x -> "CHECKPOINT".equals(x.type) && st.storage.containsKey("profile/" + x.publicId + ".jpg")));
        }
    }

    @Test
    public void photoCheckpointPassesWithASelfie() {
        State.User u;
        synchronized (st) {
            u = st.addUser("+33622334455", "selfie_me", "Sel", "Fie");
            // The signed-in user is flagged for a photo checkpoint, so launching the main screen
            // leads to the selfie screen.
            u.verdict = "PHOTO_CHECKPOINT";
        }
        Session.signIn(st, u);
        Launcher.launch(null, WelmeVia.class, 30000);
        PhotoCheckpointActivity photo = next(PhotoCheckpointActivity.class);
        // The description embeds the code the backend holds for u.
        assertEquals("Take a selfie holding the code " + u.checkpointCode, ((TextView) photo.findViewById(R.id.tvDescription)).getText().toString());
        selfie(photo);
        // Passing the checkpoint clears the verdict on the backend user.
        assertEquals(null, u.verdict);
    }

    @Test
    public void signUpAsksForTheLocationAndGoesOnWithTheDeviceFix() {
        String phone = "+33655443322";
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location permissions are granted and GPS is enabled before the flow reaches the location
        // step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        synchronized (st) {
            st.extraJoinSteps.add("LOCATION");
        }
        JoinDialogActivity join = joinFromTheStart(phone);
        submit(join, R.id.editTextSMSCode, st.smsCodes.get(phone));
        List<String> shown = new ArrayList<>();
        Launcher.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        // The dialog's texts double as the failure message; they must include trying_location.
        assertTrue(shown.toString(), shown.contains(join.getString(R.string.trying_location)));
        Intent svc;
        // Drains every service the app started and runs each LocationService intent through create
        // and startCommand. n counts every drained intent and serves as the start id.
        for (int n = 1; (svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; n++)
            if (svc.getComponent() != null && LocationService.class.getName().equals(svc.getComponent().getClassName()))
                Robolectric.buildService(LocationService.class, svc).create().startCommand(0, n);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        // The fix's times are taken before the clock moves, so after the six-second advance the
        // fix is six seconds old by elapsed realtime when it is delivered.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        shadowOf(lm).simulateLocation(fix);
        // The device fix must let the flow go on to the birthday step.
        assertTrue(Launcher.idleUntil(() -> title(join).equals(join.getString(R.string.enter_birthday)), 10000));
    }
}
