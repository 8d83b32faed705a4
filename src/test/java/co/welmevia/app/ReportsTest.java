/*
 * Tests blocking and reporting under Robolectric against the shared backend `State`. Each test
 * seeds, under the state's lock, a signed-in user, a second user and that user's one share, then
 * launches `WelmeVia`; `@After` signs out. One test unblocks through the blocked-users list. Two
 * others report either the user or the post, checking the last stored report and then blocking
 * through `block()`.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.CompoundButton;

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

/** Blocked users, and reporting a user or a post with report-and-block. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Every read of `st.reports` goes through the state's lock, as `lastReport` does.
     */
    private final State st = Host.backend().state();
    private State.User me, ana;
    private State.Share shot;
    private WelmeVia main;

    @Before
    public void start() {
        synchronized (st) {
            // Random phone suffixes and usernames keep repeated runs from clashing with users
            // seeded earlier.
            me = st.addUser("+1561" + System.nanoTime() % 10_000_000L, "r" + System.nanoTime() % 100000, "Rea", "Dahl");
            ana = st.addUser("+1561" + System.nanoTime() % 10_000_000L, "a" + System.nanoTime() % 100000, "Ana", "Lie");
            // The share's place and caption are what the post test later finds on the main screen.
            shot = st.addShare(ana, st.addPoi("Pier", "Bergen", "Norway", 60.39, 5.32), "Sea stack", "EARTHSHOT", "Earthpix");
        }
        Session.signIn(st, me);
        main = Launcher.launch(null, WelmeVia.class, 30000);
    }

    @After
    public void out() {
        Session.signOut();
    }

    /**
     * Waits until the reason's row is listed, then turns on the switch in that same row.
     */
    private static void pick(RecyclerView reasons, String reason) {
        assertTrue(shows(reasons, reason, 3000));
        ((CompoundButton) around(text(reasons, reason), R.id.switchReport)).setChecked(true);
    }

    /** The block screen the report opened: its Block row chosen, then back. */
    private void block() {
        // Reporting opens the block screen next; pressing back submits the Block choice, and the
        // test waits until `ana` is in `me`'s blocked set.
        BlockUserActivity b = follow(BlockUserActivity.class);
        pick(b.findViewById(R.id.recyclerViewReportUser), "Block");
        b.onBackPressed();
        assertTrue(Launcher.idleUntil(() -> me.blocked.contains(ana.id), 3000));
    }

    /**
     * The newest report is the last one in the list, so the state lock guards against a report
     * being added during the read.
     */
    private State.Report lastReport() {
        synchronized (st) {
            return st.reports.get(st.reports.size() - 1);
        }
    }

    @Test
    public void theBlockedUsersListUnblocksAUser() {
        synchronized (st) {
            me.blocked.add(ana.id);
        }
        main.findViewById(R.id.iv_profile).performClick();
        ProfileActivity p = follow(ProfileActivity.class);
        assertTrue(shows(p.getWindow().getDecorView(), "Rea Dahl", 5000));
        p.findViewById(R.id.ivSettings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mbs_blocked_users).performClick();
        BlockedUserListActivity list = follow(BlockedUserListActivity.class);
        View rows = list.findViewById(R.id.recyclerViewNotificationsTask);
        assertTrue(shows(rows, ana.username, 3000));
        // Unblocking asks for confirmation. The user must leave both the backend set and the list.
        around(text(rows, ana.username), R.id.buttonUnBlocked).performClick();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        assertTrue(Launcher.idleUntil(() -> !me.blocked.contains(ana.id), 3000));
        assertTrue(Launcher.idleUntil(() -> text(rows, ana.username) == null, 3000));
    }

    @Test
    public void aUserIsReportedAndBlocked() {
        ProfileActivity.startWithUserId(main, ana.id);
        ProfileActivity p = follow(ProfileActivity.class);
        assertTrue(shows(p.getWindow().getDecorView(), ana.username, 5000));
        p.findViewById(R.id.iv_menu_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_report_md).performClick();
        ReportUserActivity report = follow(ReportUserActivity.class);
        pick(report.findViewById(R.id.recyclerViewReportUser), "Harassment");
        // "Report and block" must store a report on the user with only the chosen reason before
        // the block screen opens.
        report.findViewById(R.id.buttonReportBlock).performClick();
        assertTrue(Launcher.idleUntil(report::isFinishing, 3000));
        assertEquals(Long.valueOf(ana.id), lastReport().userId);
        assertEquals("[HARASSMENT]", lastReport().reasons.toString());
        block();
    }

    @Test
    public void aPostIsReportedAndItsAuthorBlocked() {
        // The share's menu is opened from its own row on the main screen, which the row's caption
        // locates.
        View row = text(main.getWindow().getDecorView(), "Sea stack");
        around(row, R.id.iv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        ReportShotActivity report = follow(ReportShotActivity.class);
        pick(report.findViewById(R.id.recyclerViewReportShot), "Violence");
        report.findViewById(R.id.buttonReportBlock).performClick();
        assertTrue(Launcher.idleUntil(report::isFinishing, 3000));
        assertEquals(Long.valueOf(shot.id), lastReport().shareId);
        assertEquals("[VIOLENCE]", lastReport().reasons.toString());
        // Reporting a post must also hide it from the reporter.
        assertTrue(shot.hiddenBy.contains(me.id));
        block();
    }
}
