/*
 * Runs the settings, feedback, about and rating-prompt screens end to end under the Robolectric
 * runner and checks the results against the backend state object st. start adds a fresh user
 * before each test, and launch signs that user in and opens the main screen. Each test then moves
 * from screen to screen with follow and finally reads what the backend recorded. out signs the
 * user out after every test. Launching is left to each test because
 * theRatingPromptLeadsANotHappyUserToFeedback must set xp before the main screen opens.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

/** Settings, feedback and the About pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final State st = Host.backend().state();
    private State.User me;
    private WelmeVia main;

    @Before
    public void start() {
        synchronized (st) {
            // The phone suffix is nanoTime modulo 10,000,000, which is zero to seven digits with
            // no padding, and the user name suffix is modulo 100,000. Two runs are therefore
            // unlikely to reuse a number or name. The lock is held because st is the backend's
            // shared state.
            me = st.addUser("+1562" + System.nanoTime() % 10_000_000L, "s" + System.nanoTime() % 100000, "Sol", "Berg");
            // Comments notifications are stored as off so that the first test can check that the
            // switch shows the stored value rather than being checked by default.
            me.settings.put("NOTIFICATION_COMMENTS", "false");
        }
    }

    private void launch() {
        Session.signIn(st, me);
        main = Launcher.launch(null, WelmeVia.class, 30000);
    }

    @After
    public void out() {
        Session.signOut();
    }

    /**
     * Opens the profile screen and waits up to 5 s for the user's full name to appear, which
     * confirms the profile loaded. It then taps the settings icon, which leaves a menu dialog that
     * the callers read through ShadowDialog.getLatestDialog.
     */
    private ProfileActivity profileMenu() {
        main.findViewById(R.id.iv_profile).performClick();
        ProfileActivity p = follow(ProfileActivity.class);
        assertTrue(shows(p.getWindow().getDecorView(), "Sol Berg", 5000));
        p.findViewById(R.id.ivSettings).performClick();
        return p;
    }

    @Test
    public void theSwitchesLoadFromAndSaveToTheBackend() {
        launch();
        main.findViewById(R.id.ivSettings).performClick();
        SettingsActivity s = follow(SettingsActivity.class);
        CompoundButton wows = s.findViewById(R.id.switchWows), comments = s.findViewById(R.id.switchComments);
        // Wows was never stored for this user, and the test expects its switch to start checked,
        // while comments starts unchecked from start.
        assertTrue(wows.isChecked());
        assertFalse(comments.isChecked());
        // Clicking flips each switch, so after saving the backend must hold the opposite of each
        // starting value.
        wows.performClick();
        comments.performClick();
        s.findViewById(R.id.btn_save_setting).performClick();
        // Saving finishes the screen once the backend answers, so the map is only read after
        // isFinishing turns true within 3 s.
        assertTrue(Launcher.idleUntil(s::isFinishing, 3000));
        assertEquals("false", me.settings.get("NOTIFICATION_WOWS"));
        assertEquals("true", me.settings.get("NOTIFICATION_COMMENTS"));
    }

    @Test
    public void feedbackIsSentAndAboutOpensItsPages() {
        launch();
        profileMenu();
        ShadowDialog.getLatestDialog().findViewById(R.id.mbs_feedback).performClick();
        FeedbackActivity f = follow(FeedbackActivity.class);
        ((TextView) f.findViewById(R.id.editTextFeedBack)).setText("Love the map");
        f.findViewById(R.id.buttonSendFeedback).performClick();
        assertTrue(Launcher.idleUntil(f::isFinishing, 3000));
        synchronized (st) {
            // The backend records feedback as the user id, a colon and a space, then the text.
            assertTrue(st.feedback.contains(me.id + ": Love the map"));
        }

        // profileMenu is called a second time because the feedback screen finished and the profile
        // menu dialog has to be opened again.
        profileMenu();
        ShadowDialog.getLatestDialog().findViewById(R.id.mbs_about).performClick();
        AboutActivity about = follow(AboutActivity.class);
        about.findViewById(R.id.tv_privacy).performClick();
        WebViewActivity web = follow(WebViewActivity.class);
        assertEquals("Privacy", ((TextView) web.findViewById(R.id.textViewTitle)).getText().toString());
        // Each About link opens the same web view screen, with its own title and a page bundled as
        // an asset.
        assertEquals("file:///android_asset/privacy.html", org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        about.findViewById(R.id.tv_opensource_ab).performClick();
        web = follow(WebViewActivity.class);
        assertEquals(about.getString(R.string.open_source_libs), ((TextView) web.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("file:///android_asset/opensource.html", org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** A user who reached rank 3 is asked whether they enjoy the app; "no" leads to the feedback screen. */
    @Test
    public void theRatingPromptLeadsANotHappyUserToFeedback() {
        synchronized (st) {
            // An xp of 250 must be stored before launch because the prompt is decided while the
            // main screen starts, and the dialog is read right after launch with no wait.
            me.xp = 250;
        }
        launch();
        TextView no = ShadowDialog.getLatestDialog().findViewById(R.id.textViewCancelAlertWarn);
        assertEquals(main.getString(R.string.enjoy_app_no), no.getText().toString());
        no.performClick();
        // Answering no replaces the prompt with a second dialog, and its done button leads to the
        // feedback screen.
        assertEquals(main.getString(R.string.feedback_app_message), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc_alert_warn)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarn).performClick();
        follow(FeedbackActivity.class);
    }
}
