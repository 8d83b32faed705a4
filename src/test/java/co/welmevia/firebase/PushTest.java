/*
 * Robolectric tests of WAFirebaseMessagingService against the stub backend. push builds a
 * RemoteMessage from a Bundle the way FCM delivers one, and the tests feed such messages to
 * onMessageReceived. They then read back the posted notification, its channel sound and its tap
 * intent, which is routed into the running main screen. Other tests cover a chat opened from the
 * launcher intent of a system-shown push, token registration through onNewToken, and the badge key
 * setting the launcher icon count. After each test the user is signed out, so the next signIn
 * starts fresh.
 */
package co.welmevia.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.welmevia.app.ChatActivity;
import co.welmevia.app.CommentsActivity;
import co.welmevia.app.MainPagerFragment;
import co.welmevia.app.NotificationsTest;
import co.welmevia.app.WelmeVia;
import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final State st = Host.backend().state();
    final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /** A data message with a notification part, as FCM hands it to the service. */
    static RemoteMessage push(String body, String... data) {
        Bundle b = new Bundle();
        b.putString("from", "fcm");
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.body", body);
        b.putString("gcm.n.sound2", "coin_sound");
        // The extra arguments are read as key/value pairs, so their count must be even; an odd
        // count makes data[i + 1] throw. For example, {"type", "WOW", "tab", "WOW"} puts type=WOW
        // and tab=WOW.
        for (int i = 0; i < data.length; i += 2) b.putString(data[i], data[i + 1]);
        return new RemoteMessage(b);
    }

    @After
    public void signOut() {
        co.welmevia.app.Session.signOut();
    }

    /**
     * The badge count is read from the static "count" field of Badges through reflection.
     * getInt(null) works only because the field is static.
     */
    static int launcherBadge() throws Exception {
        Field f = com.github.arturogutierrez.Badges.class.getDeclaredField("count");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void eachPushShowsANotificationAndItsTapOpensTheRightScreen() throws Exception {
        State.User me = NotificationsTest.signIn("me");
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        WAFirebaseMessagingService service = Robolectric.setupService(WAFirebaseMessagingService.class);
        // Each row holds a type, a tab and a group, optionally followed by one more key and its
        // value.
        String[][] pushes = {{"NEWMESSAGE", "MESSAGE", "", "userid", "5"}, {"SHARECOMMENTED", "COMMENT", ""}, {"SHOT_WOWED", "WOW", "SHOTCOIN"},
                {"WOW_GIFT", "WOW", "SHOTCOIN"}, {"TASK_COMPLETED", "NOTIFICATION", "TASK", "isChain", "true"}, {"FRIENDREQUEST", "NOTIFICATION", "FRIENDSHIP"}};
        for (String[] p : pushes) {
            // Rows with only three entries get the filler pair "x" → "", so data always has eight
            // entries and stays pairwise. For example, {"SHARECOMMENTED", "COMMENT", ""} gives
            // type, tab, group and x.
            String[] data = {"type", p[0], "tab", p[1], "group", p[2], p.length > 3 ? p[3] : "x", p.length > 3 ? p[4] : ""};
            service.onMessageReceived(push("About " + p[0], data));
            // The condition is always false, so this just idles for the whole timeout and lets the
            // service post the notification; the result is ignored.
            Launcher.idleUntil(() -> false, 300);
            // Each push is read back at id 0, so every one must replace the previous, and the tap
            // after the loop uses the last push, FRIENDREQUEST.
            Notification shown = shadowOf(nm).getNotification(0);
            assertEquals("About " + p[0], shadowOf(shown).getContentText());
            // the channel keeps the system sound whichever push came first (the notification carries its own below Android 8)
            assertEquals(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, nm.getNotificationChannel(shown.getChannelId()).getSound());
        }
        // Tapping it in the app opens the notifications through DeepLinkHandler.
        Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        // onNewIntent is protected on Activity, so reflection delivers the tap intent to the
        // already-running main screen, as a tap would while the app is open.
        Method onNewIntent = android.app.Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(main, tap);
        assertTrue(Launcher.idleUntil(() -> ((MainPagerFragment) main.getSupportFragmentManager().getFragments().get(0))
                .isTabSelected(WelmeVia.NavTab.NOTIFICATION), 5000));
    }

    @Test
    public void aPushTappedWhileTheAppIsAwayOpensItsChat() {
        State.User me = NotificationsTest.signIn("me"), ana;
        State.Chat chat = new State.Chat();
        synchronized (st) {
            // ana's username carries me.id so it differs from other users created in the same
            // shared state.
            ana = st.addUser("+15557770001", "ana" + me.id, "Ana", "L");
            // The ids are derived from me.id. For example, me.id = 7 gives chat 70 and message 71,
            // so chat and message ids cannot collide. The chat is started by ana and already
            // accepted.
            chat.id = me.id * 10; chat.a = ana.id; chat.b = me.id; chat.startedBy = ana.id; chat.state = "ACCEPTED"; st.chats.put(chat.id, chat);
            State.Msg m = new State.Msg(); m.id = chat.id + 1; m.chatId = chat.id; m.senderId = ana.id; m.text = "Hello from Ana"; st.messages.put(m.id, m);
        }
        // FCM puts the data of a push shown by the system on the launcher's intent.
        Intent launcher = new Intent(Intent.ACTION_MAIN).putExtra("type", "NEWMESSAGE")
                .putExtra("userid", String.valueOf(ana.id)).putExtra("chatid", String.valueOf(chat.id));
        // The MAIN intent with the push extras, all passed as strings, is launched while
        // ChatActivity is expected to be the screen reached.
        ChatActivity chatScreen = Launcher.launch(launcher, ChatActivity.class, 30000);
        assertNotNull(chatScreen);
        assertTrue(Launcher.idleUntil(() -> NotificationsTest.texts(chatScreen.getWindow().getDecorView()).contains("Hello from Ana"), 5000));
    }

    @Test
    public void aNewTokenIsRegisteredAndThePushBadgeSetsTheLauncherIcon() throws Exception {
        State.User me = NotificationsTest.signIn("me");
        WAFirebaseMessagingService service = Robolectric.setupService(WAFirebaseMessagingService.class);
        // The token carries me.id, and the wait lasts until the backend has recorded it in
        // me.pushTokens.
        service.onNewToken("push-token-" + me.id);
        assertTrue(Launcher.idleUntil(() -> me.pushTokens.contains("push-token-" + me.id), 5000));
        Bundle b = new Bundle();
        b.putString("badge", "4");
        // This message has only the badge key and no notification part.
        service.onMessageReceived(new RemoteMessage(b));
        assertEquals(4, launcherBadge());
        // The same bundle is sent again with "0", which checks the reset and leaves the badge at
        // zero afterwards.
        b.putString("badge", "0");
        service.onMessageReceived(new RemoteMessage(b));
        assertEquals(0, launcherBadge());
    }
}
