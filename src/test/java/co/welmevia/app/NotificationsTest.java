package co.welmevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.util.PrefsStore;
import co.welmevia.application.WAApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
    static int n;
    final State st = Host.backend().state();

    /** A signed-in user as the app keeps one after sign-in: the access token in prefs and memory. */
    static State.User signIn(String name) {
        State st = Host.backend().state();
        State.User u;
        String token;
        synchronized (st) {
            u = st.addUser("+1555" + System.nanoTime() % 10000000, name + (++n), name, "Test");
            token = st.tokenFor(u);
        }
        PrefsStore.saveAccessToken(token, RuntimeEnvironment.getApplication());
        WAApplication.setSessionId(token);
        return u;
    }

    State.User user(String name) {
        synchronized (st) {
            return st.addUser("+1556" + System.nanoTime() % 10000000, name + (++n), name, "Other");
        }
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
            T in = f.isAdded() ? find(f.getChildFragmentManager(), c) : null;
            if (in != null) return in;
        }
        return null;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        Launcher.collectTexts(v, out);
        return out;
    }

    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerViewNotificationsTask);
    }

    WelmeVia openNotifications() {
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_notification).performClick();
        Launcher.idleUntil(() -> false, 1500);
        return main;
    }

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
            for (int i = 0; i < 22; i++) st.notify(me.id, ana.id, "FRIENDACCEPTED", "FRIENDSHIP", "note " + i);
            State.Share shot = st.addShare(me, null, "My shot", "EARTHSHOT");
            shot.wows.put(ana.id, 1L);
            wow = st.notify(me.id, ana.id, "SHOT_WOWED", "SHOTCOIN", "ana wowed your shot");
            wow.shareId = shot.id;
            comment = st.notify(me.id, ana.id, "SHARECOMMENTED", "COMMENT", "ana commented on your shot");
            comment.shareId = shot.id;
        }
        WelmeVia main = openNotifications();
        NotificationPagerFragment hub = find(main.getSupportFragmentManager(), NotificationPagerFragment.class);
        TabLayout tabs = hub.getView().findViewById(R.id.tabs);
        assertEquals("[Tasks, 22, Wows, 1, Comments, 1, Messages, 0]", texts(tabs).toString());

        // General: the first page (a title row and 20), then the next page when scrolled to the end.
        RecyclerView general = list(find(main.getSupportFragmentManager(), NotificationFragment.class));
        assertEquals(21, general.getAdapter().getItemCount());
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
        assertTrue(Launcher.idleUntil(() -> list(wows).getAdapter().getItemCount() == 2, 5000));
        RecyclerView best = wows.getView().findViewById(R.id.recyclerViewBestPerforming);
        assertEquals(1, best.getAdapter().getItemCount());
        assertTrue(texts(list(wows)).contains("ana wowed your shot"));
        swipe(list(wows), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarn).performClick();
        assertTrue(Launcher.idleUntil(() -> wow.hidden, 5000));
        assertEquals(1, list(wows).getAdapter().getItemCount());

        tabs.getTabAt(2).select();
        CommentNotificationsFragment comments = find(main.getSupportFragmentManager(), CommentNotificationsFragment.class);
        assertTrue(Launcher.idleUntil(() -> comment.read, 5000));
        assertTrue(texts(list(comments)).contains("ana commented on your shot"));
    }
}
