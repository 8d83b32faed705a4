/*
 * Robolectric tests of inviting people. start() adds a fresh user, signs in and launches the main
 * activity; out() signs out. The first test goes from the profile settings to the invite screen
 * and checks the link, the saved invite text, the share chooser, the clipboard and the invitees
 * button. The second registers Contacts as the device's contacts provider, opens a promotion whose
 * action is an SMS invite, picks two contacts and checks which numbers the backend recorded.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.shot.ShotPromo;
import app.util.AppUtils;
import co.welmevia.ads.mediadetail.FullPromotionActivity;
import com.wafflecopter.multicontactpicker.MultiContactPickerActivity;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

/** Inviting friends: the own invite text and link, and contacts invited by SMS. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private final State st = Host.backend().state();
    private State.User me;
    /**
     * Launched in start(), so both tests begin from the main activity.
     */
    private WelmeVia main;

    @Before
    public void start() {
        synchronized (st) {
            me = st.addUser("+1560" + System.nanoTime() % 10_000_000L, "i" + System.nanoTime() % 100000, "Ida", "Holm");
        }
        Session.signIn(st, me);
        main = Launcher.launch(null, WelmeVia.class, 30000);
    }

    @After
    public void out() {
        Session.signOut();
    }

    @Test
    public void theInviteTextIsSavedSharedWithTheLinkWhichCopiesAndTheInviteesOpen() {
        main.findViewById(R.id.iv_profile).performClick();
        ProfileActivity p = follow(ProfileActivity.class);
        // The profile must show the first and last name of the user from start().
        assertTrue(shows(p.getWindow().getDecorView(), "Ida Holm", 5000));
        p.findViewById(R.id.ivSettings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mbs_invite).performClick();
        InviteFriendsActivity invite = follow(InviteFriendsActivity.class);
        String link = ((TextView) invite.findViewById(R.id.textViewInvitationLink)).getText().toString();
        // The link text doubles as the failure message; it must end with /invite/ followed by the
        // user's inviteId.
        assertTrue(link, link.endsWith("/invite/" + me.inviteId));

        ((TextView) invite.findViewById(R.id.editTextInvitionText)).setText("Come shoot with me");
        assertTrue(Launcher.idleUntil(() -> "Come shoot with me".equals(me.inviteText), 6000)); // saved once typing pauses
        invite.findViewById(R.id.btnShare).performClick();
        Intent chooser = nextStarted();
        // The chooser wraps the share intent in EXTRA_INTENT. Its text is the saved invite text,
        // one space, then the link.
        assertEquals("Come shoot with me " + link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        invite.findViewById(R.id.btnCopyLink).performClick();
        ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying must put exactly the link text into the first item of the primary clip.
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        invite.findViewById(R.id.btnSeeInvitees).performClick();
        // See invitees must start MarketActivity.
        assertEquals(MarketActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The phone's contacts: three people with mobile numbers. */
    public static class Contacts extends android.content.ContentProvider {
        /**
         * Only query carries behaviour; the write methods do nothing and report no change.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns the same three rows whatever uri, projection, selection or order is asked
            // for, with contact id, display name and number columns.
            MatrixCursor c = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            c.addRow(new Object[]{1L, "Ola Nord", "+47 412 34 567"});
            c.addRow(new Object[]{2L, "Per Sand", "+47 923 45 678"});
            c.addRow(new Object[]{3L, "Rut Vik", "+47 934 56 789"});
            return c;
        }
    }

    @Test
    public void contactsPickedFromTheDeviceAreInvitedBySms() {
        // Registers Contacts under the contacts authority, so contact queries in this test are
        // answered by it.
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        // READ_CONTACTS is granted to the application before the picker opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);

        // A promotion whose button invites contacts, with its text as the message.
        FullPromotionActivity.show(main, AppUtils.createGson().fromJson("{id:5,promoText:'Invite your friends',status:'ACTIVE',"
                + "action:{type:'SMS_INVITE',text:'Invite'},media:{url:'" + st.base + "none.png',type:'PHOTO_SHOT'}}", ShotPromo.class));
        FullPromotionActivity promo = follow(FullPromotionActivity.class);
        promo.findViewById(R.id.btnPromotion).performClick();
        MultiContactPickerActivity picker = follow(MultiContactPickerActivity.class);
        // The picker's list is the first child of the first child of its content view; this path
        // depends on the picker's layout.
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Rows 0 and 2 are checked, the first and third contacts, and the middle one is left out.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        text(picker.getWindow().getDecorView(), "OK").performClick();
        // Robolectric doesn't pass the picker's result to the promotion by itself, so the request
        // intent, result code and data are handed over here.
        shadowOf(promo).receiveResult(shadowOf(promo).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        SmsInviteActivity sms = follow(SmsInviteActivity.class);
        // Gives the invite screen time to load before its texts are read.
        idle(1500);
        assertTrue(texts(sms.getWindow().getDecorView()).contains("Invite your friends"));
        sms.findViewById(R.id.btnNext).performClick();
        assertTrue(Launcher.idleUntil(sms::isFinishing, 3000));
        synchronized (st) {
            // Recorded numbers are the picked contacts' numbers as digits only, so +47 412 34 567
            // becomes 4741234567; the unpicked contact's 4792345678 must be absent.
            assertTrue(st.smsInvites.containsAll(java.util.Arrays.asList(4741234567L, 4793456789L)));
            assertFalse(st.smsInvites.contains(4792345678L));
        }
    }
}
