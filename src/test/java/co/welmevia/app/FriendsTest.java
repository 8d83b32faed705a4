/*
 * Robolectric tests that drive the friend screens against the stub backend's shared state. start()
 * adds four users, two accepted friendships of me and a shot owned by carl, then signs me in;
 * out() signs out after each test. Each test launches the main activity, moves through screens by
 * clicks and touches, then checks both what the screens show and what the backend state records.
 * Every read or write of that state is done while holding its lock.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

/** Friends: the list, forwarding a shot to chosen friends, a friend request sent to a user found by name and one turned down. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * The stub backend's live state, which the running app reads and changes during a test; every
     * access from the test synchronizes on it.
     */
    private final State st = Host.backend().state();
    private State.User me, ana, ben, carl;
    private State.Share shot;

    /**
     * Phone and username get suffixes from nanoTime, so users added by different tests in the
     * shared state rarely reuse values; the last name is always Friend, which is why rows read
     * e.g. Ben Friend.
     */
    private State.User user(String name) {
        return st.addUser("+1559" + System.nanoTime() % 10_000_000L, name + System.nanoTime() % 100000, name, "Friend");
    }

    /**
     * Stores a friendship directly, with a as requester and b as addressee; the id is 8,000,000
     * plus the map's current size, so with 3 friendships stored the new one gets 8000003.
     */
    private State.Friendship friends(State.User a, State.User b, String status) {
        State.Friendship f = new State.Friendship();
        f.id = 8_000_000 + st.friendships.size(); f.requester = a.id; f.addressee = b.id; f.status = status;
        st.friendships.put(f.id, f);
        return f;
    }

    @Before
    public void start() {
        synchronized (st) {
            me = user("Mia"); ana = user("Ana"); ben = user("Ben"); carl = user("Carl");
            // One friendship has me as requester and the other has me as addressee, so the list
            // must show friends from both directions.
            friends(me, ana, "FRIEND");
            friends(ben, me, "FRIEND");
            // The shot belongs to carl, who is not an accepted friend of me; it is the one
            // forwarded in the first test.
            shot = st.addShare(carl, st.addPoi("Harbour", "Oslo", "Norway", 59.9, 10.7), "Ferry", "EARTHSHOT", "Earthpix");
        }
        // Sign-in comes after the users exist, since it takes me from st.
        Session.signIn(st, me);
    }

    @After
    public void out() {
        Session.signOut();
    }

    /** A finger tap on the friend's row, which the list's touch listener turns into a pick. */
    private static void tap(RecyclerView list, State.User u) {
        // around() climbs from the username's text view to its row, whose bounds give the touch
        // point.
        View row = around(text(list, u.username), R.id.rl_item_friends);
        long t = android.os.SystemClock.uptimeMillis();
        // The touch lands at x=10 and the row's vertical centre: a row with top 120 and height 80
        // is touched at y=160.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        // The up event comes 50 ms after the down at the same point, so the pair forms a tap and
        // not a drag.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        // Lets the pick take effect before the next tap or check.
        idle(500);
    }

    @Test
    public void aShotIsForwardedToTheFriendsPickedFromTheList() {
        synchronized (st) {
            friends(me, carl, "WAITING"); // a pending request: not offered
        }
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        View row = text(main.getWindow().getDecorView(), "Ferry");
        assertNotNull(row);
        // Opens the row's menu dialog, whose forward entry leads to the friend picker.
        around(row, R.id.iv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_forward).performClick();
        FriendsActivity friends = follow(FriendsActivity.class);
        RecyclerView list = friends.findViewById(R.id.recyclerViewNotificationsTask);
        assertTrue(shows(list, ana.username, 3000));
        // The first seven texts must be the title, then Ben's row before Ana's, each as full name,
        // username and 20; this fixes the list's order and shows that the WAITING request to carl
        // is left out.
        assertEquals("[Forward shot, Ben Friend, " + ben.username + ", 20, Ana Friend, " + ana.username + ", 20]", texts(friends.findViewById(R.id.fl_fragment).getRootView()).subList(0, 7).toString());
        tap(list, ana);
        tap(list, ben);
        View send = friends.findViewById(R.id.textViewForwardShare);
        // The send control must be visible once friends are picked.
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // Sending closes the picker.
        assertTrue(Launcher.idleUntil(friends::isFinishing, 3000));
        synchronized (st) {
            // Takes the forwarded-shot notifications for this shot, maps them to recipient ids and
            // sorts those descending, so storage order doesn't matter; the expected list needs
            // ben's id to be above ana's.
            assertEquals(java.util.Arrays.asList(ben.id, ana.id), st.notifs.values().stream().filter(n -> "SHAREFORWARDED".equals(n.type) && Long.valueOf(shot.id).equals(n.shareId))
                    .map(n -> n.userId).sorted(java.util.Comparator.reverseOrder()).collect(java.util.stream.Collectors.toList()));
        }
    }

    @Test
    public void aFriendRequestTurnedDownFromTheNotificationsIsRemoved() {
        State.Friendship asks;
        synchronized (st) {
            // A pending request from carl to me. The notification points at it through
            // friendshipId, and the reject button acts on that.
            asks = friends(carl, me, "WAITING");
            st.notify(me.id, carl.id, "FRIENDREQUEST", "FRIENDSHIP", "Carl asks").friendshipId = asks.id;
        }
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_notification).performClick();
        // The notification list belongs to NotificationFragment inside the main activity, not to a
        // separate activity.
        RecyclerView general = frag(main, NotificationFragment.class).getView().findViewById(R.id.recyclerViewNotificationsTask);
        assertTrue(shows(general, "Carl asks", 5000));
        around(text(general, "Carl asks"), R.id.btn_reject_notif).performClick();
        // Rejecting must first delete the friendship in the backend; the row then has to leave the
        // list.
        assertTrue(Launcher.idleUntil(() -> { synchronized (st) { return !st.friendships.containsKey(asks.id); } }, 5000));
        assertTrue(Launcher.idleUntil(() -> text(general, "Carl asks") == null, 5000));
    }

    @Test
    public void theProfileMenuListsFriendsAndFindsAUserByNameToAskAsFriend() {
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_profile).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        // Friends are reached through the profile's settings dialog.
        profile.findViewById(R.id.ivSettings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mbs_friends).performClick();
        FriendsActivity friends = follow(FriendsActivity.class);
        assertTrue(shows(friends.findViewById(R.id.recyclerViewNotificationsTask), ana.username, 3000));
        assertTrue(texts(friends.getWindow().getDecorView()).contains("Friends"));

        // The settings dialog is opened again on the profile, which is still there under the
        // friends screen.
        profile.findViewById(R.id.ivSettings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mbs_search_user).performClick();
        SearchUserActivity search = follow(SearchUserActivity.class);
        ((android.widget.EditText) search.findViewById(R.id.et_search_user)).setText(carl.username);
        RecyclerView found = search.findViewById(R.id.recyclerSearchUser);
        // Carl must appear in the results once his username is typed.
        assertTrue(shows(found, carl.username, 5000));
        around(text(found, carl.username), R.id.tv_send_fr_iu).performClick();
        assertTrue(Launcher.idleUntil(() -> { synchronized (st) {
            // The request must be stored as WAITING, with me as requester and carl as addressee.
            return st.friendships.values().stream().anyMatch(f -> f.requester == me.id && f.addressee == carl.id && "WAITING".equals(f.status)); } }, 5000));
        // once the app has the backend's answer
        assertTrue(Launcher.idleUntil(() -> around(text(found, carl.username), R.id.tv_send_fr_iu).getVisibility() == View.GONE, 5000));
    }
}
