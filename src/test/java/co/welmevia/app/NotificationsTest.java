/*
 * Robolectric tests for the notification hub, run against the shared in-process backend state.
 * Each test seeds users and notifications into that state under its lock, signs in through Session
 * and launches the main screen. It then opens the hub from the bell icon and asserts on tab
 * counts, list paging, the unread badge, backend flags and the screens that taps start. The
 * helpers find fragments at any nesting depth, collect on-screen texts, find a row by its text and
 * call the list's swipe callback directly. A static counter numbers usernames so that seeded users
 * stay distinct, and each test ends by signing out.
 */
package co.welmevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Shared by signIn and user and pre-incremented, so the first name gets suffix 1. It is static
     * and never reset, so suffixes keep growing across tests in the run.
     */
    static int n;
    /**
     * The same backend state object that signIn fetches. Tests hold its lock around every write
     * and every read they make.
     */
    final State st = Host.backend().state();

    /** A new user, signed in through {@link Session}. */
    public static State.User signIn(String name) {
        State st = Host.backend().state();
        State.User u;
        synchronized (st) {
            // The phone is "+1555" plus nanoTime mod 10,000,000, with no padding: a clock ending
            // in ...0001234 gives "+15551234". The username is name plus the counter, e.g. "me1".
            u = st.addUser("+1555" + System.nanoTime() % 10000000, name + (++n), name, "Test");
        }
        // The user must exist in the state before the session can sign in with it.
        Session.signIn(st, u);
        return u;
    }

    @After
    public void signOut() {
        Session.signOut();
    }

    State.User user(String name) {
        synchronized (st) {
            // Works like signIn but uses prefix "+1556" and last name "Other", and leaves the
            // session untouched.
            return st.addUser("+1556" + System.nanoTime() % 10000000, name + (++n), name, "Other");
        }
    }

    /**
     * Depth-first search in fragment order that returns the first instance of c, or null. A
     * fragment is searched into only if it is added, so detached fragments' children are skipped.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
            T in = f.isAdded() ? find(f.getChildFragmentManager(), c) : null;
            if (in != null) return in;
        }
        return null;
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        Launcher.collectTexts(v, out);
        return out;
    }

    static RecyclerView list(Fragment f) {
        // Every tab fragment here uses the same list id, so this helper serves the General, Wows
        // and Comments tabs alike.
        return f.getView().findViewById(R.id.recyclerViewNotificationsTask);
    }

    WelmeVia openNotifications() {
        // Waits up to 30 s for the main screen. The idle with a never-true condition below just
        // runs the looper for 1.5 s so the hub can load after the bell tap.
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_notification).performClick();
        Launcher.idleUntil(() -> false, 1500);
        return main;
    }

    /**
     * ItemTouchHelper attaches itself as an item decoration, so it is found by scanning the
     * decorations. Its private callback is read by reflection and onSwiped is called with RIGHT,
     * which skips the drag gesture. The row at position must be bound, or a null holder is passed.
     */
    static void swipe(RecyclerView rv, int position) throws Exception {
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                ((ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i)))
                        .onSwiped(rv.findViewHolderForAdapterPosition(position), ItemTouchHelper.RIGHT);
            }
        }
    }

    @Test
    public void theHubShowsCountsPagesHidesAndMarksRead() throws Exception {
        State.User me = signIn("me"), ana = user("ana");
        State.Notif wow, comment;
        synchronized (st) {
            // 22 general notifications plus one title row make 23 list items, which is more than
            // the first page of 20 can hold.
            for (int i = 0; i < 22; i++) st.notify(me.id, ana.id, "FRIENDACCEPTED", "FRIENDSHIP", "note " + i);
            State.Share shot = st.addShare(me, null, "My shot", "EARTHSHOT");
            // Ana's wow on this shot is what fills the best-performing strip on the Wows tab.
            shot.wows.put(ana.id, 1L);
            wow = st.notify(me.id, ana.id, "SHOT_WOWED", "SHOTCOIN", "ana wowed your shot");
            wow.shareId = shot.id;
            comment = st.notify(me.id, ana.id, "SHARECOMMENTED", "COMMENT", "ana commented on your shot");
            comment.shareId = shot.id;
        }
        WelmeVia main = openNotifications();
        NotificationPagerFragment hub = find(main.getSupportFragmentManager(), NotificationPagerFragment.class);
        TabLayout tabs = hub.getView().findViewById(R.id.tabs);
        // The opened General tab may already count as read.
        assertEquals("[Wows, 1, Comments, 1, Messages, 0]", texts(tabs).subList(2, 8).toString());

        // General: the first page (a title row and 20), then the next page when scrolled to the end.
        RecyclerView general = list(find(main.getSupportFragmentManager(), NotificationFragment.class));
        // 21 is the title row plus the first page of 20.
        assertEquals(21, general.getAdapter().getItemCount());
        // Scrolling far past the end triggers the next page. The list then grows to 23, the title
        // row plus all 22.
        general.scrollBy(0, 100000);
        assertTrue(Launcher.idleUntil(() -> general.getAdapter().getItemCount() == 23, 5000));
        // Opening the tab marked them read on the backend; the badge counts the rest.
        assertTrue(Launcher.idleUntil(() -> "2".equals(((TextView) main.findViewById(R.id.count)).getText().toString()), 5000));
        synchronized (st) {
            assertTrue(st.notifs.values().stream().filter(x -> x.userId == me.id && "NOTIFICATION".equals(x.tab)).allMatch(x -> x.read));
        }

        // Wows: the best shots strip and the wow; a swipe hides it after the question.
        tabs.getTabAt(1).select();
        WowNotificationFragment wows = find(main.getSupportFragmentManager(), WowNotificationFragment.class);
        // Two items: one leading row and the wow, so the wow sits at position 1.
        assertTrue(Launcher.idleUntil(() -> list(wows).getAdapter().getItemCount() == 2, 5000));
        RecyclerView best = wows.getView().findViewById(R.id.recyclerViewBestPerforming);
        assertEquals(1, best.getAdapter().getItemCount());
        assertTrue(texts(list(wows)).contains("ana wowed your shot"));
        // its coin opens the wallet
        while (shadowOf(main).getNextStartedActivity() != null) { }
        list(wows).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_user_notif).performClick();
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(co.welmevia.app.MarketActivity.class.getName(), wallet.getComponent().getClassName());
        // After the wallet launch the row may not be bound yet, and swipe needs a bound holder at
        // position 1.
        assertTrue(Launcher.idleUntil(() -> list(wows).findViewHolderForAdapterPosition(1) != null, 5000));
        swipe(list(wows), 1);
        // The swipe asks for confirmation first, and the wow is hidden only after the dialog's
        // done button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarn).performClick();
        assertTrue(Launcher.idleUntil(() -> wow.hidden, 5000));
        // Hiding removes the wow row and leaves the single leading row.
        assertEquals(1, list(wows).getAdapter().getItemCount());

        tabs.getTabAt(2).select();
        CommentNotificationsFragment comments = find(main.getSupportFragmentManager(), CommentNotificationsFragment.class);
        // Selecting the Comments tab marks its notification read on the backend.
        assertTrue(Launcher.idleUntil(() -> comment.read, 5000));
        assertTrue(texts(list(comments)).contains("ana commented on your shot"));
    }

    /** The row of the list whose text is the given one. */
    static View row(RecyclerView rv, String text) {
        // Only attached children are searched, so the row must currently be laid out. On a miss,
        // the error lists every text in the list.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_notif_text);
            if (t != null && text.equals(t.getText().toString())) return rv.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(rv));
    }

    static Intent started() {
        // Peeks without consuming, then takes the intent. The wait's result is ignored, so this
        // returns null if nothing starts within 5 s.
        Launcher.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aNotificationsButtonsAndTapsAnswerAndOpenWhatItIsAbout() {
        State.User me = signIn("me"), ana = user("ana"), ben = user("ben");
        State.Friendship request = new State.Friendship();
        State.Follow follow = new State.Follow();
        State.Challenge challenge;
        synchronized (st) {
            // The friendship id is offset by the counter so that each run of this test writes a
            // new map key.
            request.id = 7_000_000 + n; request.requester = ana.id; request.addressee = me.id; st.friendships.put(request.id, request);
            st.notify(me.id, ana.id, "FRIENDREQUEST", "FRIENDSHIP", "ana asks").friendshipId = request.id;
            State.Poi place = st.addPoi("My cafe", "Paris", "France", 48.86, 2.33);
            place.ownerId = me.id;
            // The follow starts in WAITING; accepting the request should turn it into FOLLOWING.
            follow.id = 7_100_000 + n; follow.userId = ben.id; follow.poiId = place.id; follow.status = "WAITING"; st.follows.put(follow.id, follow);
            State.Notif f = st.notify(me.id, ben.id, "POIFOLLOWREQUEST", "POI", "ben wants to follow My cafe");
            f.followId = follow.id; f.poiId = place.id;
            st.notify(me.id, ben.id, "FRIENDACCEPTED", "FRIENDSHIP", "ben accepted");
            State.Share shot = st.addShare(me, place, "Cafe shot", "EARTHSHOT");
            st.notify(me.id, ben.id, "SHAREFORWARDED", "SHARE", "ben sent you a shot").shareId = shot.id;
            challenge = st.addChallenge("Cups", "COMPLETED", 10, 1);
            st.notify(me.id, null, "CHALLENGE_ENTERED", "CHALLENGE", "Cups has ended").challengeId = challenge.id;
            State.Notif b = st.notify(me.id, null, "ANNOUNCEMENT", "LOGO", "Take part?");
            // Buttons keep insertion order, so YES is the first child of the buttons layout.
            b.buttons.add("YES"); b.buttons.add("NO");
        }
        WelmeVia main = openNotifications();
        RecyclerView general = list(find(main.getSupportFragmentManager(), NotificationFragment.class));
        // Clears the activities started during launch, so started() returns only those started by
        // the taps below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        row(general, "ana asks").findViewById(R.id.btn_accept_notif).performClick();
        assertTrue(Launcher.idleUntil(() -> "FRIEND".equals(request.status), 5000));
        row(general, "ben wants to follow My cafe").findViewById(R.id.btn_accept_notif).performClick();
        assertTrue(Launcher.idleUntil(() -> "FOLLOWING".equals(follow.status), 5000));
        View announcement = row(general, "Take part?");
        ((ViewGroup) announcement.findViewById(R.id.ll_notification_buttons)).getChildAt(0).performClick();
        // Passes once any notification in the backend records YES as its clicked answer.
        assertTrue(Launcher.idleUntil(() -> st.notifs.values().stream().anyMatch(x -> "YES".equals(x.clicked)), 5000));
        assertTrue(Launcher.idleUntil(() -> { // once the app has the backend's answer
            ViewGroup answered = row(general, "Take part?").findViewById(R.id.ll_notification_buttons);
            // After the answer, the row shows at most one button, or its second button is gone.
            return answered.getChildCount() < 2 || answered.getChildAt(1).getVisibility() == View.GONE;
        }, 5000));

        // Each kind of notification opens its own screen: the sender's profile, the shot's detail
        // pager, or the challenge's detail.
        row(general, "ben accepted").findViewById(R.id.tv_notif_text).performClick();
        Intent profile = started();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        row(general, "ben sent you a shot").findViewById(R.id.iv_media_notif).performClick();
        assertEquals(MediaDetailPager.class.getName(), started().getComponent().getClassName());
        row(general, "Cups has ended").findViewById(R.id.tv_notif_text).performClick();
        Intent detail = started();
        assertEquals(ChallengesDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
