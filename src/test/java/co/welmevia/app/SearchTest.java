/*
 * Tests the Search tab of `WelmeVia` under Robolectric, where one shared text box feeds whichever
 * of the four tab pages is selected. Each test seeds users, places, shares or challenges under the
 * state's lock and signs a new user in through `openSearch`; `@After` signs out. `type` selects a
 * tab and fills the box, and `search` then waits for the expected text on the page. `page` finds a
 * tab's fragment, which sits three fragment managers deep. Map helpers obtain a page's map and tap
 * it at a place's projected screen point.
 */
package co.welmevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

/** The search hub (Search tab): one box over the Challenges, Users, Places and Shots tabs. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The shared backend state, seeded under its own lock and read by the assertions.
     */
    final State st = Host.backend().state();
    WelmeVia main;

    @After
    public void out() {
        Session.signOut();
    }

    /**
     * Collects the texts of a view tree in the order `Launcher.collectTexts` walks it.
     */
    static List<String> texts(View v) {
        List<String> t = new ArrayList<>();
        Launcher.collectTexts(v, t);
        return t;
    }

    /** Signs a new user in, starts the app and opens the Search tab. */
    void openSearch(State.User me) {
        Session.signIn(st, me);
        main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_search_menu).performClick();
        // A condition that never holds makes `idleUntil` simply run the looper for the full 500
        // ms.
        Launcher.idleUntil(() -> false, 500);
    }

    <T extends Fragment> T page(Class<T> c) {
        // The search pages sit three fragment levels below the activity, and the first instance of
        // the class found is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            for (Fragment g : f.getChildFragmentManager().getFragments())
                for (Fragment h : g.getChildFragmentManager().getFragments()) if (c.isInstance(h)) return c.cast(h);
        // A missing page fails the test with the class name rather than returning null.
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** Selects a tab, types the query into the shared box and waits until the tab's page shows the text. */
    boolean search(int tab, Class<? extends Fragment> c, String query, String expect) {
        // The query goes into the box only after the tab is selected, so the selected page is the
        // one that runs the search. Waits up to 8 seconds for the expected text.
        type(tab, query);
        return Launcher.idleUntil(() -> texts(page(c).getView()).contains(expect), 8000);
    }

    void type(int tab, String query) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        // A fixed 1.5-second pause lets the tab switch settle before typing.
        Launcher.idleUntil(() -> false, 1500);
        ((EditText) main.findViewById(R.id.et_search2)).setText(query);
    }

    static GoogleMap mapOf(Fragment f) {
        SupportMapFragment mf = (SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map_discover);
        GoogleMap[] map = new GoogleMap[1];
        mf.getMapAsync(m -> map[0] = m);
        // Returns null if the map callback has not run within 2 seconds.
        Launcher.idleUntil(() -> map[0] != null, 2000);
        return map[0];
    }

    /** Taps the map view of the fragment where the given place is on screen. */
    static void tapMap(Fragment f, GoogleMap map, double lat, double lon) {
        // Converts the place to a screen point with the map's current projection, so the tap
        // follows the camera wherever it is. Only an `ACTION_UP` is sent to the map fragment's
        // view.
        Point p = map.getProjection().toScreenLocation(new LatLng(lat, lon));
        f.getChildFragmentManager().findFragmentById(R.id.map_discover).getView()
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
        Launcher.idleUntil(() -> false, 500);
    }

    @Test
    public void eachTabSearchesWhatIsTypedAfterAPause() {
        synchronized (st) {
            // These tests use fixed phone numbers and usernames; the expected texts below rely on
            // these names.
            State.User fan = st.addUser("+15551130001", "quokkafan", "Quo", "Kka");
            st.addShare(fan, st.addPoi("Quokka Point", "Perth", "Australia", -31.95, 115.86), "Quokka smile", "EARTHSHOT", "Earthpix");
            st.addChallenge("Quokka run", "OPEN", 10, 1);
        }
        openSearch(st.addUser("+15551130002", "seeker", "See", "Ker"));
        // Tab order: 0 Challenges, 1 Users, 2 Places, 3 Shots. The same query "quokka" must hit
        // the seeded challenge, user, place and share.
        assertTrue(search(0, ChallengesPagerFragment.class, "quokka", "Quokka run"));
        assertTrue(search(1, SearchUserFragment.class, "quokka", "quokkafan"));
        assertTrue(search(2, DiscoverFragment.class, "quokka", "Quokka Point"));
        assertTrue(search(3, SearchShotFragment.class, "quokka", "Quokka smile"));
    }

    @Test
    public void findPeopleListsTheUsersIRateFirstAndFiltersByName() {
        State.User liked, me;
        synchronized (st) {
            st.addUser("+15551130011", "wombatone", "Wom", "Bat");
            liked = st.addUser("+15551130012", "wombattwo", "Wom", "Bat");
            me = st.addUser("+15551130013", "rater", "Ra", "Ter");
            // The searching user gives `wombattwo` a score, so `wombattwo` must be listed before
            // `wombatone`, who shares the same name.
            me.fanScores.put(liked.id, 3);
        }
        openSearch(me);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView list = page(SearchUserFragment.class).getView().findViewById(R.id.recyclerSearchUser);
        assertTrue(Launcher.idleUntil(() -> list.getChildCount() > 0, 8000));
        assertEquals("wombattwo", texts(list.getChildAt(0)).get(0));
        assertTrue(search(1, SearchUserFragment.class, "wombatone", "wombatone"));
        // Filtering by "wombatone" must leave exactly one row in the adapter.
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() == 1, 3000));
    }

    @Test
    public void shotsShowOnTheMapAndAsTimelineAndGrid() {
        State.Share shot;
        synchronized (st) {
            shot = st.addShare(st.addUser("+15551130021", "numbat", "Num", "Bat"), st.addPoi("Numbat Hill", "Paris", "France", 48.87, 2.36),
                    "Numbat nap", "EARTHSHOT", "Earthpix");
        }
        try {
            openSearch(st.addUser("+15551130022", "mapper", "Map", "Per"));
            assertTrue(search(3, SearchShotFragment.class, "numbat", "Numbat nap"));
            SearchShotFragment shots = page(SearchShotFragment.class);
            main.findViewById(R.id.linearLayoutMap).performClick();
            GoogleMap map = mapOf(shots);
            View quickView = shots.getView().findViewById(R.id.relativeLayoutMapquickViewAll);
            // The map is centred by IP location (the backend's Paris) and shows the found shot; a tap opens its quick view.
            assertTrue(Launcher.idleUntil(() -> {
                tapMap(shots, map, shot.lat, shot.lon);
                return quickView.getVisibility() == View.VISIBLE;
            }, 15000));
            main.findViewById(R.id.linearLayoutGrid).performClick();
            GridView grid = shots.getView().findViewById(R.id.gv_ms);
            assertTrue(grid.isShown());
            // The grid must hold exactly the one share found. This relies on removing it in
            // `finally`.
            assertEquals(1, grid.getCount());
        } finally {
            synchronized (st) { // a rerun finds only its own shot
                st.shares.remove(shot.id);
            }
        }
    }

    @Test
    public void aShotsCodeOpensTheTimelineOfThatCode() {
        synchronized (st) {
            // A share with no place, tagged with the code "VLOG".
            st.addShare(st.addUser("+15551130041", "vlogger", "Vlo", "Gger"), null, "Platypus vlog", "VLOG", "VLog");
        }
        openSearch(st.addUser("+15551130042", "watcher", "Wat", "Cher"));
        assertTrue(search(3, SearchShotFragment.class, "platypus", "Platypus vlog"));
        // Pressing the share's location icon opens the timeline of its code instead of a place.
        page(SearchShotFragment.class).getView().findViewById(R.id.imageViewLocation).performClick();
        TimelineOfTagActivity tag = PlaceTest.started(TimelineOfTagActivity.class);
        assertTrue(PlaceTest.shows(tag, "Platypus vlog"));
    }

    @Test
    public void aSearchWithNoResultsSaysSo() {
        openSearch(st.addUser("+15551130031", "nobody", "No", "Body"));
        // A query matching nothing must show the "nothing seems to be here" text on the Shots
        // page.
        assertTrue(search(3, SearchShotFragment.class, "xqzzyv", main.getString(R.string.string_nothing_seems_to_be_here)));
        assertTrue(page(SearchShotFragment.class).getView().findViewById(R.id.textViewNothingSeemsTobe).isShown());
        RecyclerView places = page(DiscoverFragment.class).getView().findViewById(R.id.recyclerViewSearch);
        // The Places page must end with an empty adapter for the same query.
        type(2, "xqzzyv");
        assertTrue(Launcher.idleUntil(() -> places.getAdapter().getItemCount() == 0, 5000));
    }
}
