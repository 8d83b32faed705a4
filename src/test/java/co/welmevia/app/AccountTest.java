/*
 * Drives the signed-in user's account screens in the running app against a backend State shared
 * across tests: username, PIN, password change, password reset from a mailed link, sign-out, and
 * server verdicts on the account. Each test starts with a fresh user signed in by signIn. Screens
 * the app starts are built through next and recorded, so restore can tear them down before signing
 * out. Assertions check both what the UI shows (toasts, dialogs, field errors) and the State
 * fields the requests change. Waits go through Launcher.idleUntil, each with a time limit.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.actions.AppActions;
import app.util.PrefsStore;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

/** The signed-in user's account: username, PIN, password, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The state is shared by every test in the process, so changes to it here are made inside
     * synchronized (st).
     */
    private final State st = Host.backend().state();
    /**
     * Controllers of the screens opened by next, torn down in restore.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private State.User me;

    @Before
    public void signIn() {
        synchronized (st) {
            // The user count is read once under the lock for both the phone number and the
            // username, so each new user gets distinct values; with 5 users they are
            // "+4915112345105" and "me5".
            me = st.addUser("+4915112345" + (100 + st.users.size()), "me" + st.users.size(), "Mia", "Meyer");
        }
        Session.signIn(st, me);
    }

    @After
    public void restore() {
        // Each screen is paused, stopped and destroyed in lifecycle order, so none is left running
        // into the next test.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        Session.signOut();
    }

    /** Builds the next activity of class c that the app started. */
    private <T extends Activity> T next(Class<T> c) {
        ActivityController<T> ctl = started(c);
        opened.add(ctl);
        return ctl.get();
    }

    private ProfileActivity ownProfile() {
        // Starts from the main screen and taps the profile icon, so the own profile is reached as
        // a user would reach it.
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_profile).performClick();
        ProfileActivity profile = next(ProfileActivity.class);
        // Waits up to 10 s for the name text, so the profile has loaded before callers tap
        // anything on it.
        assertTrue(Launcher.idleUntil(() -> ((TextView) profile.findViewById(R.id.tv_user_profile)).getText().length() > 0, 10000));
        return profile;
    }

    /** Opens the own profile's menu and taps a row. */
    private void menu(int row) {
        ProfileActivity profile = ownProfile();
        profile.findViewById(R.id.iv_menu_profile).performClick();
        // The menu shows as the latest dialog; row is the id of the entry to tap in it.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void setUsernameRefusesATakenName() {
        synchronized (st) {
            // A user with the name is added first, so the server has a clash to report.
            st.addUser(null, "taken_name", "Ta", "Ken");
        }
        ProfileActivity profile = ownProfile();
        profile.findViewById(R.id.imageviewEditUserName).performClick();
        SetUsernameActivity set = next(SetUsernameActivity.class);
        EditText name = set.findViewById(R.id.editTextUserName);
        // Differs from the taken name only in case and must still be refused.
        name.setText("Taken_Name");
        set.findViewById(R.id.buttonSave).performClick();
        // The Save button is enabled again once the request has been answered, so the toast is
        // read only after that.
        assertTrue(Launcher.idleUntil(() -> set.findViewById(R.id.buttonSave).isEnabled(), 10000));
        assertEquals("This username is taken", toast());
        name.setText("mia_new");
        set.findViewById(R.id.buttonSave).performClick();
        assertTrue(Launcher.idleUntil(set::isFinishing, 10000));
        // Success both finishes the screen and changes the backend record.
        assertEquals("mia_new", me.username);
    }

    @Test
    public void setThenChangeThePin() {
        // Goes through the profile menu to the PIN screen; with no PIN yet, it asks for a new one.
        menu(R.id.mbs_change_pin);
        ChangePinActivity pin = next(ChangePinActivity.class);
        TextView label = pin.findViewById(R.id.textViewpinStateTitle);
        EditText field = pin.findViewById(R.id.pinviewOtpView);
        assertEquals(pin.getString(R.string.enter_a_new_pin), label.getText().toString());
        // The same PIN twice: once as the new PIN and once as its repeat; a second of idling after
        // each lets the screen move on.
        for (String p : new String[]{"1357", "1357"}) {
            field.setText(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(Launcher.idleUntil(() -> "1357".equals(me.pin), 10000));
        // The one-button dialog confirms the change, and tapping it finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarnOneButton).performClick();
        assertTrue(pin.isFinishing());
        // The next change asks for the current PIN first; a wrong one is refused and the screen starts over.
        ChangePinActivity again = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        TextView label2 = again.findViewById(R.id.textViewpinStateTitle);
        assertEquals(pin.getString(R.string.enter_your_current_pin), label2.getText().toString());
        // "0000" is a wrong current PIN; despite the two "2468" entries after it, the PIN stays
        // "1357".
        for (String p : new String[]{"0000", "2468", "2468"}) {
            ((EditText) again.findViewById(R.id.pinviewOtpView)).setText(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(Launcher.idleUntil(() -> {
            List<String> texts = new ArrayList<>();
            // The error is searched for among all texts in the dialog's view tree, since no view
            // id is used for it.
            Launcher.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
            return texts.contains("The current PIN is not correct");
        }, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarnOneButton).performClick();
        assertEquals(pin.getString(R.string.enter_your_current_pin), label2.getText().toString());
        assertEquals("1357", me.pin);
    }

    @Test
    public void changePasswordRefusesShortAndDifferentThenChanges() {
        menu(R.id.mbs_change_password);
        ChangePasswordActivity pw = next(ChangePasswordActivity.class);
        EditText old = pw.findViewById(R.id.editTextOldPassword), now = pw.findViewById(R.id.editTextNewPassword),
                again = pw.findViewById(R.id.editTextNewPasswordAgain);
        old.setText("whatever1");
        // "short" is refused with a toast read straight after the click, without idling, so the
        // check happens on the screen before any request.
        now.setText("short");
        again.setText("short");
        pw.findViewById(R.id.buttonChangePassword).performClick();
        assertEquals(pw.getString(R.string.invalid_password), toast());
        now.setText("longer-pass");
        // The repeat differs from the new password by one character.
        again.setText("longer-pas");
        pw.findViewById(R.id.buttonChangePassword).performClick();
        assertEquals(pw.getString(R.string.invalid_repassword), toast());
        again.setText("longer-pass");
        pw.findViewById(R.id.buttonChangePassword).performClick();
        // Only matching, acceptable passwords reach the backend.
        assertTrue(Launcher.idleUntil(() -> "longer-pass".equals(me.password), 10000));
    }

    @Test
    public void resetPasswordFromTheMailedLink() throws Exception {
        // Signed out first, so the link is handled as it would be for a signed-out user.
        Session.signOut();
        String token = "rt" + me.id;
        synchronized (st) {
            me.email = "mia@example.org";
            // The reset token is registered in the state under the user's id, and the email
            // matches the one in the link.
            st.resetTokens.put(token, me.id);
        }
        String json = "{\"email\":\"mia@example.org\",\"resetToken\":\"" + token + "\"}";
        // The link carries a JSON object with the email and the token, URL-encoded as the
        // resetpass query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.welmevia.co/reset?resetpass=" + URLEncoder.encode(json, "UTF-8")));
        Launcher.launch(link, WelmeVia.class, 30000);
        ForgotPasswordActivity reset = next(ForgotPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.et_password_fp)).setText("brand-new-1");
        ((EditText) reset.findViewById(R.id.et_repassword_fp)).setText("brand-new-2");
        reset.findViewById(R.id.buttonResetPasswordFP).performClick();
        // A mismatch here shows up as an error on the repeat field rather than as a toast.
        assertEquals(reset.getString(R.string.invalid_repassword), ((EditText) reset.findViewById(R.id.et_repassword_fp)).getError().toString());
        ((EditText) reset.findViewById(R.id.et_repassword_fp)).setText("brand-new-1");
        reset.findViewById(R.id.buttonResetPasswordFP).performClick();
        assertTrue(Launcher.idleUntil(() -> "brand-new-1".equals(me.password), 10000));
        // After a successful reset the backend no longer holds the token.
        assertFalse(st.resetTokens.containsKey(token));
    }

    @Test
    public void signOutFromTheProfileMenu() {
        menu(R.id.mbs_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.textViewDoneAlertWarn).performClick();
        // The app counts as signed out, holds no stored user, and the backend holds no token that
        // maps to this user.
        assertTrue(Launcher.idleUntil(() -> !AppActions.isLoggedIn(RuntimeEnvironment.getApplication()), 10000));
        assertNull(PrefsStore.getUser(RuntimeEnvironment.getApplication()));
        assertTrue(st.tokens.values().stream().noneMatch(id -> id == me.id));
    }

    /**
     * Sets the server's verdict on the account under the state lock.
     */
    private void verdict(String v) {
        synchronized (st) {
            me.verdict = v;
        }
    }

    /**
     * Sets four verdicts one after another on one running main screen, checking the app's reaction
     * to each.
     */
    @Test
    public void serverVerdictsOnTheAccount() {
        verdict("CAPTCHA_CHECKPOINT");
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        WebViewActivity web = next(WebViewActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // CAPTCHA_CHECKPOINT sends the app straight to a web page at the state's base URL plus
        // checkpoint and the user id.
        assertEquals(st.base + "checkpoint/" + me.id, url);
        String page = JoinTest.browse(web, url);
        // Reads the number inside the page's <b id=code> element and loads the same URL with it as
        // the answer, which finishes the screen and clears the verdict.
        JoinTest.browse(web, url + "?answer=" + page.replaceAll("(?s).*<b id=code>(\\d+)</b>.*", "$1"));
        assertTrue(web.isFinishing());
        assertNull(me.verdict);

        verdict("BLOCKED");
        main.findViewById(R.id.iv_notification).performClick();
        // BLOCKED shows up as a toast when the notifications icon is tapped.
        assertTrue(Launcher.idleUntil(() -> "Your account is blocked".equals(toast()), 10000));

        verdict("PROFILE_INFORMATION_MISSING");
        main.findViewById(R.id.iv_home).performClick();
        main.findViewById(R.id.iv_notification).performClick();
        // PROFILE_INFORMATION_MISSING shows a dialog; the wait requires it to exist, carry the
        // confirm button and be showing.
        assertTrue(Launcher.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarn) != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarn).performClick();
        // Confirming that dialog opens the profile editor.
        next(EditProfileActivity.class);

        verdict("ADMIN_BLOCKED");
        main.findViewById(R.id.iv_home).performClick();
        main.findViewById(R.id.iv_notification).performClick();
        // ADMIN_BLOCKED signs the user out before the one-button dialog is closed, and that dialog
        // leads to the join screen.
        assertTrue(Launcher.idleUntil(() -> !AppActions.isLoggedIn(main), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarnOneButton).performClick();
        next(JoinDialogActivity.class);
    }
}
