/*
 * Exercises the own and another user's profile screens under Robolectric against the backend
 * `State` that `Host.backend()` returns. Each test first seeds, under a lock on that state, two
 * fresh users, one place and three shares. It then signs the first user in and launches
 * `WelmeVia`, and `@After` signs out. Tests click through the screens and check both what the
 * views show and what the `State` objects hold, with `Launcher.idleUntil` waiting for the
 * asynchronous calls to land. Private helpers open a profile by id, fetch the latest dialog,
 * obtain a fragment's map and count its markers, send raw touches and hand an activity result back
 * to the screen that asked for it.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.actions.AppActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

/** Profiles: the own and another user's, what a user does there, and editing the own profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Reads and writes of the state's collections in these tests happen inside `synchronized
     * (st)`, the same lock the seeding and `Session.signIn` take.
     */
    private final State st = Host.backend().state();
    private State.User me, ana;
    private WelmeVia main;

    @Before
    public void start() {
        synchronized (st) {
            // Phone and username come from `System.nanoTime` so repeated runs against the same
            // state get fresh ones. For example, `nanoTime` 123456789012 gives "+1557" + 6789012
            // and "p" + 89012.
            me = st.addUser("+1557" + System.nanoTime() % 10_000_000L, "p" + System.nanoTime() % 100000, "Pia", "Lund");
            ana = st.addUser("+1557" + System.nanoTime() % 10_000_000L, "a" + System.nanoTime() % 100000, "Ana", "Berg");
            State.Poi poi = st.addPoi("Old Bridge", "Prague", "Czechia", 50.086, 14.411);
            // `me` gets two shares and `ana` one, which is where the own profile's "shots, 2"
            // count comes from.
            st.addShare(me, poi, "Bridge at dawn", "EARTHSHOT", "Earthpix");
            st.addShare(me, poi, "River", "EARTHSHOT", "Earthpix");
            st.addShare(ana, poi, "Ana's tower", "EARTHSHOT", "Earthpix");
        }
        // The session must be stored before the launch so that `WelmeVia` starts signed in.
        Session.signIn(st, me);
        main = Launcher.launch(null, WelmeVia.class, 30000);
    }

    @After
    public void out() {
        Session.signOut();
    }

    /**
     * Opens the profile by user id and only returns once the username is on screen, so callers can
     * look up its views at once.
     */
    private ProfileActivity profileOf(State.User u) {
        ProfileActivity.startWithUserId(main, u.id);
        ProfileActivity p = follow(ProfileActivity.class);
        assertTrue(shows(p.getWindow().getDecorView(), u.username, 5000));
        return p;
    }

    private static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * The map arrives through a callback, so the one-slot array catches it and `idle(500)` gives
     * the callback time to run before the slot is read.
     */
    private static com.google.android.libraries.maps.GoogleMap map(androidx.fragment.app.Fragment page) {
        com.google.android.libraries.maps.GoogleMap[] m = new com.google.android.libraries.maps.GoogleMap[1];
        ((com.google.android.libraries.maps.SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map_discover)).getMapAsync(g -> m[0] = g);
        idle(500);
        return m[0];
    }

    /** The markers the map holds (the Maps stand-in keeps them package-private). */
    private static int markers(com.google.android.libraries.maps.GoogleMap m) {
        // Reads the map's non-public "markers" list by reflection. If the field is missing or
        // unreadable, the test fails with an `AssertionError`.
        try {
            java.lang.reflect.Field f = m.getClass().getDeclaredField("markers");
            f.setAccessible(true);
            return ((List<?>) f.get(m)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theOwnProfileShowsHeaderCountsShotsWowsAndFans() {
        synchronized (st) {
            // Gives `ana`'s one share a wow from `me`, and records a score of 4 from `ana` for
            // `me`. This makes the Wows and FANS counts 1 each and shows "4 hearts" on the fans
            // tab.
            st.shares.values().stream().filter(s -> s.userId == ana.id).findFirst().get().wows.put(me.id, 1L);
            ana.fanScores.put(me.id, 4);
        }
        main.findViewById(R.id.iv_profile).performClick();
        ProfileActivity p = follow(ProfileActivity.class);
        View v = p.getWindow().getDecorView();
        assertTrue(shows(v, "Pia Lund", 5000));
        assertTrue(texts(v).containsAll(java.util.Arrays.asList(me.username, "Prague, Czechia")));
        // Tab labels and their counts are read in order, label then number: 2 shares, 1 wow and 1
        // fan.
        assertEquals("[shots, 2, Wows, 1, FANS, 1]", texts(p.findViewById(R.id.tabs)).toString());
        // "Send message" appears only on another user's profile, as the next test checks.
        assertFalse(texts(v).contains("Send message"));
        // Tiles group the shots by place; the timeline lists them; the map frames them.
        assertTrue(texts(frag(p, UserShotFragment.class).getView()).contains("Old Bridge"));
        p.findViewById(R.id.linearLayoutTimeline).performClick();
        assertTrue(shows(frag(p, UserShotFragment.class).getView(), "Bridge at dawn", 3000));
        p.findViewById(R.id.linearLayoutMap).performClick();
        idle(1500);
        com.google.android.libraries.maps.GoogleMap m = map(frag(p, UserShotFragment.class));
        assertTrue(Launcher.idleUntil(() -> markers(m) > 0, 3000));
        // The camera must be centred within 0.5 degrees of the Old Bridge's latitude 50.086.
        assertEquals(50.086, m.getCameraPosition().target.latitude, 0.5); // on the shots, wherever the viewer is

        com.google.android.material.tabs.TabLayout tabs = p.findViewById(R.id.tabs);
        // Tab 1 is Wows; the timeline toggle is pressed again because this tab has its own
        // fragment.
        tabs.getTabAt(1).select();
        p.findViewById(R.id.linearLayoutTimeline).performClick();
        assertTrue(shows(frag(p, UserWowsFragment.class).getView(), "Ana's tower", 3000));
        tabs.getTabAt(2).select();
        View fans = frag(p, FansFragment.class).getView();
        assertTrue(shows(fans, "4 hearts", 3000));
        List<String> t = texts(fans);
        // The text right after "4 hearts" in the fans list must be "1".
        assertEquals("1", t.get(t.indexOf("4 hearts") + 1));
    }

    @Test
    public void onAnotherProfileHeartsAGiftAndMuteReachTheBackend() {
        ProfileActivity p = profileOf(ana);
        assertTrue(texts(p.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Ana Berg", "Send message")));
        ((co.welmevia.customviews.HeartViewLayoutProfil) p.findViewById(R.id.heartViewLayout)).heartImageView2.performClick();
        assertTrue(Launcher.idleUntil(() -> Integer.valueOf(3).equals(me.fanScores.get(ana.id)), 3000));
        // Reopening the profile must show the stored score: the tag of heart 2 set and heart 3
        // unset.
        co.welmevia.customviews.HeartViewLayoutProfil again = profileOf(ana).findViewById(R.id.heartViewLayout); // the hearts given show on the next visit
        assertTrue(Launcher.idleUntil(() -> Boolean.TRUE.equals(again.heartImageView2.getTag()) && Boolean.FALSE.equals(again.heartImageView3.getTag()), 3000));

        // The gift must raise `ana`'s coins by exactly `st.giftPrice`, checked against the balance
        // taken here.
        double coins = ana.coins;
        p.findViewById(R.id.imageViewGift).performClick();
        ((TextView) dialog().findViewById(R.id.editTextMessage)).setText("Thanks!");
        dialog().findViewById(R.id.textViewDoneButton).performClick();
        assertTrue(Launcher.idleUntil(() -> ana.coins == coins + st.giftPrice, 3000));
        synchronized (st) {
            assertTrue(st.notifs.values().stream().anyMatch(n -> n.userId == ana.id && n.message.endsWith(": Thanks!")));
        }

        // The first pass expects "Turn off notifications" and mutes; the second expects "Turn on
        // notifications" and unmutes. This checks that the menu label follows the stored state.
        for (boolean muted : new boolean[]{true, false}) {
            p.findViewById(R.id.iv_menu_profile).performClick();
            TextView mute = dialog().findViewById(R.id.textView_turn_notif);
            assertEquals(muted ? "Turn off notifications" : "Turn on notifications", mute.getText().toString());
            mute.performClick();
            assertTrue(Launcher.idleUntil(() -> me.muted.contains(ana.id) == muted, 3000));
            idle(500); // the backend holds it before the app has its answer
        }
    }

    @Test
    public void blockingWithReasonsUnblockingAndApprovingAReportedUser() {
        ProfileActivity p = profileOf(ana);
        p.findViewById(R.id.iv_menu_profile).performClick();
        // The same menu entry blocks here and, once the user is blocked, reads "Unblock".
        dialog().findViewById(R.id.textViewUnblock).performClick();
        BlockUserActivity b = follow(BlockUserActivity.class);
        RecyclerView reasons = b.findViewById(R.id.recyclerViewReportUser);
        assertTrue(shows(reasons, "Harassment", 3000));
        ((android.widget.CompoundButton) around(text(reasons, "Block"), R.id.switchReport)).setChecked(true);
        ((android.widget.CompoundButton) around(text(reasons, "Harassment"), R.id.switchReport)).setChecked(true);
        // Leaving the block screen with back is what submits the chosen reasons.
        b.onBackPressed();
        assertTrue(Launcher.idleUntil(b::isFinishing, 3000));
        synchronized (st) {
            assertTrue(me.blocked.contains(ana.id) && me.muted.contains(ana.id));
            // Blocking also mutes, so the stored report lists MUTE first, then BLOCK and
            // HARASSMENT in that order.
            assertEquals("[MUTE, BLOCK, HARASSMENT]", st.reports.get(st.reports.size() - 1).reasons.toString());
        }

        p = profileOf(ana);
        assertEquals(View.GONE, p.findViewById(R.id.linearLayoutApproveReport).getVisibility()); // reported, but the viewer is no moderator
        p.findViewById(R.id.iv_menu_profile).performClick();
        TextView unblock = dialog().findViewById(R.id.textViewUnblock);
        assertEquals("Unblock", unblock.getText().toString());
        unblock.performClick();
        assertTrue(Launcher.idleUntil(() -> !me.blocked.contains(ana.id), 3000));

        // A moderator approves a reported user: the report is closed and the row goes away.
        synchronized (st) {
            // Making the viewer a moderator is what brings the approve row up on the reported
            // user's profile.
            me.shotMod = true;
        }
        p = profileOf(ana);
        assertEquals(View.VISIBLE, p.findViewById(R.id.linearLayoutApproveReport).getVisibility());
        p.findViewById(R.id.btn_approve_user).performClick();
        // The approve press must close every open report that names `ana`.
        assertTrue(Launcher.idleUntil(() -> { synchronized (st) { return st.reports.stream().noneMatch(r -> r.open && Long.valueOf(ana.id).equals(r.userId)); } }, 3000));
        assertEquals(View.GONE, p.findViewById(R.id.linearLayoutApproveReport).getVisibility());
    }

    /**
     * Sends only an `ACTION_DOWN` at (2, 2), for fields that react to a touch rather than a click.
     */
    private static void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        idle(300);
    }

    /** Hands the result of the screen a test just finished back to the screen that asked for it. */
    private static void result(android.app.Activity to, android.app.Activity from) {
        org.robolectric.shadows.ShadowActivity f = org.robolectric.Shadows.shadowOf(from);
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(to).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(to).receiveResult(asked, f.getResultCode(), f.getResultIntent());
        idle(1000);
    }

    /**
     * Robolectric bitmaps carry a description of how they were made, so comparing descriptions
     * tells whether the header's photo changed.
     */
    private static String avatar(ProfileActivity p) {
        return org.robolectric.Shadows.shadowOf(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) p.findViewById(R.id.civ_profile)).getDrawable()).getBitmap()).getDescription();
    }

    /**
     * The order matters: username, then phone, then photo, with each sub-screen's result handed
     * back before the final Save.
     */
    @Test
    public void editingTheProfileSavesFieldsUsernamePhoneAndANewPhoto() {
        main.findViewById(R.id.iv_profile).performClick();
        ProfileActivity p = follow(ProfileActivity.class);
        assertTrue(shows(p.getWindow().getDecorView(), "Pia Lund", 5000));
        p.findViewById(R.id.ivSettings).performClick();
        dialog().findViewById(R.id.mbs_edit_profile).performClick();
        EditProfileActivity e = follow(EditProfileActivity.class);
        assertTrue(texts(e.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(me.username, "Pia", "Lund", me.phone)));
        // The header's avatar is taken before any edit so that the new photo can be compared
        // against it at the end.
        String avatar = avatar(p);
        ((TextView) e.findViewById(R.id.editTextFirstName)).setText("Pia Maria");
        ((TextView) e.findViewById(R.id.editTextEmail)).setText("pia@example.org");
        ((TextView) e.findViewById(R.id.editTextBiography)).setText("Bridges and rivers");

        touch(e.findViewById(R.id.textViewUserName));
        SetUsernameActivity u = follow(SetUsernameActivity.class);
        // Using the user id keeps the new username unique across runs.
        String name = "pia_" + me.id;
        ((TextView) u.findViewById(R.id.editTextUserName)).setText(name);
        u.findViewById(R.id.buttonSave).performClick();
        assertTrue(Launcher.idleUntil(u::isFinishing, 3000));
        assertEquals(name, me.username);
        // Without handing the result back, the edit screen's username label would keep the old
        // value.
        result(e, u);
        assertEquals(name, ((TextView) e.findViewById(R.id.textViewUserName)).getText().toString());

        touch(e.findViewById(R.id.tvPhoneNumber));
        ((com.github.ialokim.phonefield.PhoneInputLayout) dialog().findViewById(R.id.phone_input)).getTextInputLayout().getEditText().setText("+442071838750");
        dialog().findViewById(R.id.btn_submit_cc).performClick();
        // The backend issues the verification code once the number is submitted, and the test
        // types that same code back in.
        assertTrue(Launcher.idleUntil(() -> me.phoneCode != null, 3000));
        ((TextView) dialog().findViewById(R.id.editTextValidationCode)).setText(me.phoneCode);
        dialog().findViewById(R.id.textViewDoneButton).performClick();
        assertTrue(Launcher.idleUntil(() -> "+442071838750".equals(me.phone), 3000));

        // A new photo: the camera, the cropper, then Save compresses and uploads it.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        // Camera and audio permissions are granted first. The test then presses the second child
        // of the camera screen's root layout and waits for that screen to finish.
        e.findViewById(R.id.textViewChangeProfilPhoto).performClick();
        CameraProfileActivity cam = follow(CameraProfileActivity.class);
        ((android.view.ViewGroup) ((android.view.ViewGroup) cam.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(Launcher.idleUntil(cam::isFinishing, 5000));
        result(e, cam);
        // The camera's result opens the cropper; confirming it with "OK" and returning its result
        // hands the image to the edit screen.
        com.theartofdev.edmodo.cropper.CropImageActivity crop = follow(com.theartofdev.edmodo.cropper.CropImageActivity.class);
        text(crop.getWindow().getDecorView(), "OK").performClick();
        result(e, crop);
        e.findViewById(R.id.buttonSave).performClick();
        assertTrue(Launcher.idleUntil(e::isFinishing, 10000));
        // The three saved fields are joined with "|" so that one assertion checks them all.
        assertEquals("Pia Maria|pia@example.org|Bridges and rivers", me.firstName + "|" + me.email + "|" + me.about);
        synchronized (st) {
            assertNotNull(me.photoAwsId);
            // The upload must have put an object into storage whose key contains the new photo id.
            assertTrue(st.storage.keySet().stream().anyMatch(k -> k.contains(me.photoAwsId)));
        }
        // The locally stored user must carry the new photo URL, here read through `getTitle`.
        assertEquals(me.photoUrl, app.util.PrefsStore.getUser(e).getTitle());
        idle(2000);
        // The header's avatar now shows the downloaded photo (Robolectric's bitmaps tell only how they were made).
        assertNotEquals(avatar, avatar(p));
    }

    @Test
    public void savingTheProfileWithAnEmptyNameKeepsTheScreenAndTheStoredName() {
        // Opens the edit screen directly, skipping the profile and its settings dialog.
        AppActions.openEditProfile(main);
        EditProfileActivity e = follow(EditProfileActivity.class);
        ((TextView) e.findViewById(R.id.editTextLastName)).setText(" ");
        e.findViewById(R.id.buttonSave).performClick();
        idle(2000);
        assertEquals("First and last name are required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
        assertFalse(e.isFinishing());
        assertEquals("Lund", me.lastName);
    }
}
