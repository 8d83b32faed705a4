/*
 * Opens the discover map from Home for a signed-in user whose feed is narrowed to chosen shots. It
 * then checks where the camera starts and what taps and the place search show. started builds the
 * activity the app last asked for and keeps the first controller for teardown, and openMap hides
 * every share except the given ones before sign-in. Map helpers come from SearchTest.
 */
package co.welmevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.GoogleMap;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

/** The discover map from Home's map button, its place search and the place quick view. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    final State st = Host.backend().state();
    /**
     * Holds the first activity built by started so out() can pause, stop and destroy it; it is
     * null when none was built.
     */
    ActivityController<?> opened;

    @After
    public void out() {
        if (opened != null) opened.pause().stop().destroy();
        Session.signOut();
    }

    /** Builds the activity the app started last, as the system would. */
    <T extends Activity> T started(Class<T> c) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, and the wait polls up to
        // five seconds for a started activity.
        assertTrue(Launcher.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        assertEquals(c.getName(), next[0].getComponent().getClassName());
        ActivityController<T> ctl = Robolectric.buildActivity(c, next[0]).setup();
        if (opened == null) opened = ctl;
        Launcher.idleUntil(() -> false, 1000);
        return ctl.get();
    }

    /** Signs in a user who sees only the given shots, starts the app and taps Home's map button. */
    Fragment openMap(State.User me, State.Share... mine) {
        synchronized (st) {
            // Every share in the State, including those from other tests, is hidden from this
            // user, and then only the given ones are shown again.
            for (State.Share s : st.shares.values()) s.hiddenBy.add(me.id);
            for (State.Share s : mine) s.hiddenBy.remove(me.id);
        }
        Session.signIn(st, me);
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_map_button).performClick();
        return started(DiscoverActivity.class).getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    static void tapRow(RecyclerView rv, int i) {
        View row = rv.getChildAt(i);
        long t = SystemClock.uptimeMillis();
        // The touch lands 5 pixels inside the row's top-left corner, in the list's frame.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0));
    }

    @Test
    public void theMapOpensAtTheShotOnHomeAndATapOnItsMarkerOpensTheQuickView() {
        State.Share shot;
        synchronized (st) {
            shot = st.addShare(st.addUser("+15551140001", "yuki", "Yuki", "Sato"), st.addPoi("Yarrow Garden", "Lyon", "France", 45.76, 4.83),
                    "Yarrow in bloom", "EARTHSHOT", "Earthpix");
        }
        Fragment map = openMap(st.addUser("+15551140002", "walker", "Wal", "Ker"), shot);
        GoogleMap gm = SearchTest.mapOf(map);
        // With a shot on Home, the map opens at zoom 15 on that shot's position.
        assertEquals(15f, gm.getCameraPosition().zoom, 0.01);
        assertEquals(shot.lat, gm.getCameraPosition().target.latitude, 1e-6);
        View quickView = map.getView().findViewById(R.id.relativeLayoutMapquickViewAll);
        assertTrue(Launcher.idleUntil(() -> {
            // The tap sits inside the condition, so it is sent again at each check until the quick
            // view shows or eight seconds pass.
            SearchTest.tapMap(map, gm, shot.lat, shot.lon);
            return quickView.getVisibility() == View.VISIBLE;
        }, 8000));
    }

    @Test
    public void withoutAShotTheMapCentresByIpAndSearchesPlacesToFollowOne() throws Exception {
        State.Poi poi;
        synchronized (st) {
            poi = st.addPoi("Xanadu Lane", "Paris", "France", 48.86, 2.34);
        }
        Fragment map = openMap(st.addUser("+15551140011", "roamer", "Ro", "Amer"));
        GoogleMap gm = SearchTest.mapOf(map);
        // Without a shot, the camera centres on the backend's ipLat at zoom 7.
        assertEquals(st.ipLat, gm.getCameraPosition().target.latitude, 1e-6);
        assertEquals(7f, gm.getCameraPosition().zoom, 0.01);
        // In search mode the place search opens after two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PlaceSearchDialog dialog = (PlaceSearchDialog) map.getFragmentManager().findFragmentByTag("searchPlaces");
        assertNotNull(dialog);
        ((EditText) dialog.getView().findViewById(R.id.et_search2)).setText("xanadu");
        RecyclerView results = dialog.getView().findViewById(R.id.recyclerViewSearch);
        assertTrue(Launcher.idleUntil(() -> SearchTest.texts(results).contains("Xanadu Lane"), 5000));
        tapRow(results, 0);
        View place = map.getView().findViewById(R.id.relativeLayoutPoiquickViewAll);
        assertTrue(Launcher.idleUntil(() -> place.getVisibility() == View.VISIBLE, 5000));
        // Picking a result shows the place quick view as "name, city" and moves the camera to the
        // place.
        assertTrue(SearchTest.texts(place).toString(), SearchTest.texts(place).contains("Xanadu Lane, Paris"));
        assertEquals(poi.lat, gm.getCameraPosition().target.latitude, 1e-6);
        // the same place shown again keeps what was done to it
        app.model2.Poi shown = app.api.RetrofitClient.getRetrofit().create(app.api.ShotApiService.class).getPlace(poi.placeId).execute().body();
        co.welmevia.map.PoiQuickViewLayout quick = (co.welmevia.map.PoiQuickViewLayout) place;
        quick.show(shown);

        place.findViewById(R.id.bt_follow_poi).performClick();
        assertTrue(Launcher.idleUntil(() -> followers(poi) == 1, 5000));
        Launcher.idleUntil(() -> false, 500);
        quick.show(shown);
        // shown still holds the state from before the follow, yet the quick view shows the
        // following button.
        assertTrue(place.findViewById(R.id.bt_following_poi).isShown());
        place.findViewById(R.id.bt_following_poi).performClick();
        assertTrue(Launcher.idleUntil(() -> followers(poi) == 0, 5000));
        Launcher.idleUntil(() -> false, 500);
        quick.show(shown);
        assertTrue(place.findViewById(R.id.bt_follow_poi).isShown());
    }

    /**
     * Counts the follow records in the State that point at this place.
     */
    long followers(State.Poi poi) {
        synchronized (st) {
            return st.follows.values().stream().filter(f -> f.poiId == poi.id).count();
        }
    }
}
