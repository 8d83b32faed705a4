/*
 * A Robolectric test of a place's screens against the shared backend state. It seeds a place with
 * one follower and one share, then finds the place through search. It follows and unfollows the
 * place from the map's quick-view card, opens the place's timeline, toggles the follow there, and
 * opens the followers and people-around lists. started() takes each launched intent and builds
 * that screen by hand, and follows() reads the backend's follow records to confirm every toggle.
 */
package co.welmevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

/** A place's page, its followers and the people around it, and a shot code's timeline. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {
    final State st = Host.backend().state();

    @After
    public void out() {
        Session.signOut();
    }

    static <T extends Activity> T started(Class<T> c) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it consumes. The wait fails the
        // test if no screen starts within 5 s or a different class starts.
        assertTrue(Launcher.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        assertEquals(c.getName(), next[0].getComponent().getClassName());
        // setup() drives the new screen through create, start and resume, and the looper then runs
        // 1 s so it can load.
        T a = Robolectric.buildActivity(c, next[0]).setup().get();
        Launcher.idleUntil(() -> false, 1000);
        return a;
    }

    static boolean shows(Activity a, String text) {
        return Launcher.idleUntil(() -> SearchTest.texts(a.getWindow().getDecorView()).contains(text), 8000);
    }

    @Test
    public void aPlaceFoundInSearchOpensItsPageToFollowAndSeeItsPeople() throws Exception {
        State.Poi poi;
        State.User me;
        synchronized (st) {
            // The fan's follow and share make the page show a follower count of 1 and make the fan
            // appear in both user lists.
            State.User fan = st.addUser("+15551150001", "kiwifan", "Ki", "Wi");
            poi = st.addPoi("Kiwi Corner", "Auckland", "New Zealand", -36.85, 174.76);
            st.addShare(fan, poi, "Kiwi at dawn", "EARTHSHOT", "Earthpix");
            State.Follow f = new State.Follow();
            // A fixed id, so this follow record is found again by its key.
            f.id = 990001; f.userId = fan.id; f.poiId = poi.id;
            st.follows.put(f.id, f);
            me = st.addUser("+15551150002", "visitor", "Vi", "Sitor");
        }
        Session.signIn(st, me);
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_search_menu).performClick();
        Launcher.idleUntil(() -> false, 500);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        Launcher.idleUntil(() -> false, 1500);
        ((EditText) main.findViewById(R.id.et_search2)).setText("kiwi");
        RecyclerView results = main.findViewById(R.id.recyclerViewSearch);
        assertTrue(Launcher.idleUntil(() -> SearchTest.texts(results).contains("Kiwi Corner"), 8000));
        // Tapping the first result opens the place's quick-view card on the map.
        DiscoverTest.tapRow(results, 0);
        View quick = main.findViewById(R.id.relativeLayoutPoiQuickView);
        assertTrue(Launcher.idleUntil(() -> quick.getVisibility() == View.VISIBLE, 5000));
        // the same place shown again keeps the follow made and undone in its quick view
        app.model2.Poi shown = app.api.RetrofitClient.getRetrofit().create(app.api.ShotApiService.class).getPlace(poi.placeId).execute().body();
        co.welmevia.map.PoiQuickViewLayoutV2 card = (co.welmevia.map.PoiQuickViewLayoutV2) quick;
        card.show(shown, main);
        quick.findViewById(R.id.bt_follow_poi).performClick();
        // The follow is confirmed on the backend before the card is shown again. The 500 ms idle
        // lets the app's follow state settle before the re-show.
        assertTrue(Launcher.idleUntil(() -> follows(me, poi), 5000));
        Launcher.idleUntil(() -> false, 500);
        card.show(shown, main);
        assertTrue(quick.findViewById(R.id.bt_following_poi).isShown());
        quick.findViewById(R.id.bt_following_poi).performClick();
        assertTrue(Launcher.idleUntil(() -> !follows(me, poi), 5000));
        Launcher.idleUntil(() -> false, 500);
        card.show(shown, main);
        assertTrue(quick.findViewById(R.id.bt_follow_poi).isShown());
        // Tapping the place name leaves the card for the place's timeline page.
        quick.findViewById(R.id.textViewPoiName).performClick();

        TimelineOfPoiActivity page = started(TimelineOfPoiActivity.class);
        // The tabs open as a grid; the toggle switches them to the list.
        page.findViewById(R.id.imageViewPoiTimelinegridList).performClick();
        assertTrue(shows(page, "Kiwi at dawn"));
        // Only the fan follows now, because the visitor's follow was undone in the quick view.
        assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.textViewFollowCount)).getText().toString());
        page.findViewById(R.id.buttonFollow).performClick();
        assertTrue(Launcher.idleUntil(() -> page.findViewById(R.id.buttonFollowing).isShown(), 5000));
        assertTrue(follows(me, poi));
        Launcher.idleUntil(() -> false, 500);
        page.findViewById(R.id.buttonFollowing).performClick();
        assertTrue(Launcher.idleUntil(() -> page.findViewById(R.id.buttonFollow).isShown(), 5000));
        assertTrue(!follows(me, poi));

        page.findViewById(R.id.linearLayoutFollow).performClick();
        assertTrue(shows(started(PoiFollowerUserListActivity.class), "kiwifan"));
        page.findViewById(R.id.linearLayoutPeopleAroundCount).performClick();
        assertTrue(shows(started(PoiPeopleAroundListActivity.class), "kiwifan"));
    }

    /**
     * Any follow record for this user and place counts, whatever its status.
     */
    private boolean follows(State.User me, State.Poi poi) {
        synchronized (st) {
            return st.follows.values().stream().anyMatch(f -> f.userId == me.id && f.poiId == poi.id);
        }
    }
}
