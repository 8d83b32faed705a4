package co.welmevia.app;

import static co.welmevia.app.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.challenge.Challenge;
import app.util.prefs.AppPrefs;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {
    private final State st = Host.backend().state();
    private final String tag = Long.toString(System.nanoTime() % 10_000_000L, 36);
    private State.Challenge open, done, closed;
    private State.Share winner;
    private WelmeVia main;

    @Before
    public void world() {
        State.User me, oli;
        synchronized (st) {
            me = st.addUser("+1556" + System.nanoTime() % 10_000_000L, "u" + tag, "Uma", "Tan");
            oli = st.addUser("+1557" + System.nanoTime() % 10_000_000L, "o" + tag, "Oli", "Kay");
            open = st.addChallenge("Dunes " + tag, "OPEN", 40, 1);
            st.addShare(oli, null, "Dune crest", "EARTHSHOT", "Earthpix").challengeId = open.id;
            done = st.addChallenge("Rivers " + tag, "OPEN", 30, 1);
            winner = st.addShare(oli, null, "River bend", "EARTHSHOT", "Earthpix");
            winner.challengeId = done.id;
            winner.votes.put(me.id, "LIKE");
            st.addShare(me, null, "Muddy bank", "EARTHSHOT", "Earthpix").challengeId = done.id;
            st.completeChallenge(done);
            closed = st.addChallenge("Lanterns " + tag, "CLOSED_FOR_NEW_SHOTS", 20, 1);
        }
        Session.signIn(st, me);
        main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_search_menu).performClick();
        idle(1000);
    }

    @After
    public void out() {
        Session.signOut();
    }

    private View search(Class<? extends ChallengesBaseFragment> page, String query, String count) {
        View list = frag(main, page).getView();
        ((EditText) main.findViewById(R.id.et_search2)).setText(query);
        assertTrue(texts(list).toString(), shows(list, count, 5000));
        return list;
    }

    private void selectCompleted() {
        ((TabLayout) frag(main, ChallengesPagerFragment.class).getView().findViewById(R.id.tabs)).getTabAt(1).select();
        idle(1000);
    }

    /** Opens the open challenge as a tab on Home by its name in the active list. */
    private ChallengeTimelineFragment openTab() {
        text(search(ActiveChallengesFragment.class, "dunes " + tag, "1 active"), open.name).performClick();
        idle(1500);
        ChallengeTimelineFragment tab = frag(main, ChallengeTimelineFragment.class);
        assertEquals(open.id, (long) ((Challenge) tab.getArguments().getSerializable("challenge")).getChallengeId());
        assertTrue(texts(tab.getView()).toString(), texts(tab.getView()).containsAll(java.util.Arrays.asList(open.name, open.description, "40")));
        return tab;
    }

    @Test
    public void activeAndCompletedListsShowTheirCountsAndSearchAndResetFilterThem() {
        long active, completed;
        synchronized (st) {
            active = st.challenges.values().stream().filter(c -> c.status.equals("OPEN") || c.status.equals("CLOSED_FOR_NEW_SHOTS")).count();
            completed = st.challenges.values().stream().filter(c -> c.status.equals("COMPLETED")).count();
        }
        View list = frag(main, ActiveChallengesFragment.class).getView();
        assertTrue(texts(list).toString(), texts(list).contains(active + " active"));
        search(ActiveChallengesFragment.class, "dunes " + tag, "1 active");
        assertTrue(texts(list).contains(open.name));
        assertFalse(texts(list).contains(closed.name));
        main.findViewById(R.id.iv_clear).performClick();
        assertTrue(shows(list, active + " active", 5000));

        selectCompleted();
        View done = frag(main, CompletedChallengesFragment.class).getView();
        assertTrue(texts(done).toString(), texts(done).contains(completed + " completed"));
        search(CompletedChallengesFragment.class, "rivers " + tag, "1 completed");
        assertTrue(texts(done).toString(), texts(done).containsAll(java.util.Arrays.asList(this.done.name, "#1", "o" + tag, "30")));
    }

    @Test
    public void aCompletedChallengesPageShowsItsEntriesWithTheWinner() {
        selectCompleted();
        View list = search(CompletedChallengesFragment.class, "rivers " + tag, "1 completed");
        RecyclerView strip = (RecyclerView) around(text(list, done.name), R.id.recyclerViewShares);
        touch(strip.getChildAt(0).findViewById(R.id.imageViewShare));
        ChallengesDetailActivity page = follow(ChallengesDetailActivity.class);
        View root = page.getWindow().getDecorView();
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.Arrays.asList(done.name, "Winner", "30", "River bend")));
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.rvShares)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.textViewJoin).getVisibility());
    }

    @Test
    public void joiningShowsTheRulesThenOpensTheCameraForThatChallenge() {
        ChallengeTimelineFragment tab = openTab();
        tab.getView().findViewById(R.id.btnJoinChallenge).performClick();
        View rules = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(rules).toString(), texts(rules).containsAll(java.util.Arrays.asList(open.name, open.rules)));
        rules.findViewById(R.id.textViewContinue).performClick();
        android.content.Intent camera = nextStarted();
        assertEquals(CameraShotActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(open.id, (long) ((Challenge) camera.getSerializableExtra("challenge")).getChallengeId());
    }

    @Test
    public void aPinnedChallengeIsTheOnlyChallengeTabOnTheNextStart() {
        ChallengeTimelineFragment tab = openTab();
        tab.getView().findViewById(R.id.btnPin).performClick();
        assertTrue(AppPrefs.getPinnedChallenges(main).contains((int) open.templateId));
        WelmeVia again = Launcher.launch(null, WelmeVia.class, 30000);
        View home = again.findViewById(R.id.timelineMenuSelector);
        assertTrue(texts(home).toString(), texts(home).contains(open.name));
        assertFalse(texts(home).contains(closed.name));
        ChallengeTimelineFragment pinned = openTab();
        pinned.getView().findViewById(R.id.btnPin).performClick();
        assertFalse(AppPrefs.getPinnedChallenges(main).contains((int) open.templateId));
    }

    @Test
    public void aChallengeClosedForNewShotsCannotBeJoined() {
        View list = search(ActiveChallengesFragment.class, "lanterns " + tag, "1 active");
        assertTrue(texts(list).contains(main.getString(R.string.challenge_closed)));
        around(text(list, closed.name), R.id.imageViewArrowRight).performClick();
        View alert = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(alert).contains(main.getString(R.string.challenge_closed)));
        assertNull(nextStarted());
    }
}
