/*
 * Checks a donation's page, reached from shot search, and the donation picker against the stub
 * backend State. Before each test, world() seeds under the lock the signed-in user and an
 * organisation with two donations. It also adds two Donate shots linked to the first donation,
 * gives one of them a wow, signs in and launches the main activity. Names carry a per-run tag so
 * searches match only this test's data, and screen helpers come from TestScreens.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.model.donation.Donation;
import app.util.AppUtils;
import app.util.prefs.ConfigPrefs;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class DonationsTest {
    private final State st = Host.backend().state();
    /**
     * This is nanoTime modulo ten million written in base 36; for example, 35 gives "z".
     */
    private final String tag = Long.toString(System.nanoTime() % 10_000_000L, 36);
    private State.User me;
    private State.Donation trees, wells;
    private WelmeVia main;

    @Before
    public void world() {
        synchronized (st) {
            me = st.addUser("+1559" + System.nanoTime() % 10_000_000L, "d" + tag, "Dara", "Oz");
            State.User ngo = st.addUser("+1560" + System.nanoTime() % 10_000_000L, "n" + tag, "Nia", "Go");
            trees = st.addDonation(ngo, "Trees " + tag, "Plant trees");
            wells = st.addDonation(ngo, "Wells " + tag, "Dig wells");
            for (String title : new String[]{"Saplings " + tag, "Seedlings " + tag}) {
                State.Share s = st.addShare(ngo, null, title, "EARTHSHOT", "Earthpix", "Donate");
                // Both shots point at trees, so its page lists two shots and wells has none.
                s.donationId = trees.id;
            }
            State.Share best = st.shares.values().stream().filter(s -> s.title.equals("Seedlings " + tag)).findFirst().get();
            // Only Seedlings gets a wow and a wow coin, from me.
            best.wows.put(me.id, 1L);
            best.wowCoins += 1;
        }
        Session.signIn(st, me);
        main = Launcher.launch(null, WelmeVia.class, 30000);
    }

    @After
    public void out() {
        Session.signOut();
    }

    @Test
    public void aDonationsPageShowsItsTotalsItsMostWowedShotsAndItsShots() {
        main.findViewById(R.id.iv_search_menu).performClick();
        // Waits for the search screen before picking tab 3, whose SearchShotFragment holds the
        // shots read below.
        idle(1000);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        ((EditText) main.findViewById(R.id.et_search2)).setText("saplings " + tag);
        View shots = frag(main, SearchShotFragment.class).getView();
        String label = "#Donate: " + trees.name;
        // A shot's label names its donation as "#Donate: " plus the donation name, and tapping
        // that label opens the donation page.
        assertTrue(texts(shots).toString(), shows(shots, label, 8000));
        text(shots, label).performClick();
        TimelineOfDonationActivity page = follow(TimelineOfDonationActivity.class);
        View root = page.getWindow().getDecorView();
        assertTrue(texts(root).toString(), shows(root, "Seedlings " + tag, 5000));
        // The header holds "#", the donate string, ":" and the name with no space, a "1", and the
        // shots_found string for 2.
        assertTrue(texts(root).toString(), texts(root).containsAll(Arrays.asList("#" + page.getString(R.string.donate) + ":" + trees.name, "1", page.getString(R.string.shots_found, "2"))));
        RecyclerView mostWowed = page.findViewById(R.id.recyclerViewMostWowed);
        // Both linked shots appear in the most-wowed list, and its first row shows a 1.
        assertEquals(2, mostWowed.getAdapter().getItemCount());
        assertTrue(texts(mostWowed.getChildAt(0)).toString(), texts(mostWowed.getChildAt(0)).contains("1"));
    }

    @Test
    public void theDonationPickerShowsEachMatchOnceWhenScrolledToTheEnd() {
        synchronized (st) {
            // Fourteen donations owned by me all match the search below.
            for (int i = 0; i < 14; i++) st.addDonation(me, "Rivers " + tag + " " + i, "Clean rivers");
        }
        SearchDonationActivity.startDonationSearch(main, null);
        SearchDonationActivity picker = follow(SearchDonationActivity.class);
        ((EditText) picker.findViewById(R.id.editTextSearch)).setText("rivers " + tag);
        RecyclerView list = picker.findViewById(R.id.recyclerViewNotificationsTask);
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() == 14, 5000));
        // Scrolling far past the end lets any further loading run, and the count must stay at 14
        // with no match repeated.
        list.scrollBy(0, 20000);
        idle(1500);
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void theDonationPickerOffersSavedDonationsFirstAndReturnsTheChosenOne() {
        // The saved entry is built from JSON with donationid and name keys and stored as the last
        // donation list.
        Donation saved = AppUtils.createGson().fromJson("{\"donationid\":" + wells.id + ",\"name\":\"" + wells.name + "\"}", Donation.class);
        ConfigPrefs.setLastDonationList(main, Collections.singletonList(saved));
        Donation[] chosen = new Donation[1];
        SearchDonationActivity.startDonationSearch(main, new SearchDonationActivity.DonationCallback() {
            public void onSelect(Donation d) { chosen[0] = d; }
            public void onCancel() { }
        });
        SearchDonationActivity picker = follow(SearchDonationActivity.class);
        View root = picker.getWindow().getDecorView();
        assertTrue(texts(root).toString(), shows(root, wells.name, 5000));
        // Before any search only the saved donation is offered, so trees is absent.
        assertFalse(texts(root).contains(trees.name));
        ((EditText) picker.findViewById(R.id.editTextSearch)).setText("trees " + tag);
        assertTrue(texts(root).toString(), shows(root, trees.name, 5000));
        around(text(root, trees.name), R.id.linearLayoutRoot).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver activity results by itself, so the picker's result intent
        // is handed to main, and the callback passed to startDonationSearch receives the pick.
        org.robolectric.Shadows.shadowOf(main).receiveResult(org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        assertEquals(trees.id, (long) chosen[0].getDonationId());
    }
}
