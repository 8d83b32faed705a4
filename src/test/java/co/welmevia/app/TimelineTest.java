/*
 * Exercises the Home timelines end to end, starting WelmeVia through the Launcher either as a
 * seeded user or as a guest. Each test finds the visible rv_shares list and reads it both as views
 * and through its TimelineBaseAdapter items. Each item is mapped by share id to the backend's
 * State.Share, so a test can compare what a row shows with what the backend stores. Backend reads
 * and writes hold the State lock. Coins, xp, shares, reports, promotions and remote config live in
 * one State and outlive a test, so every test that changes them puts them back, mostly in finally
 * blocks. Waits poll with Launcher.idleUntil, often scrolling, until rows, dialogs or started
 * intents appear.
 */
package co.welmevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model2.Share;
import app.util.AppUtils;
import app.util.PrefsStore;
import app.util.TimelineTags;

import co.welmevia.adapter.TimelineBaseAdapter;
import co.welmevia.customviews.timeline.TimelineType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

/** The Home timelines and what a user does on a post, from the launcher against the backend. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * One backend State shared by every test here and by the backend; it is seeded once and then
     * reused.
     */
    private final State st = Host.backend().state();
    private State.User ana, ben;

    @Before
    public void seed() {
        synchronized (st) {
            // Seeding happens only when ana is missing, so the seeded users and shares are never
            // added twice.
            if (st.userByName("ana") == null) st.seed();
            ana = st.userByName("ana");
            ben = st.userByName("ben");
        }
        // App statics that outlive a test (one process per test here): the last coach-mark tooltip and the join dialog's flag.
        app.util.CoachMark.dismiss();
        try {
            // dialogShowing is a private static field, hence the reflection and the null target.
            java.lang.reflect.Field f = JoinDialogActivity.class.getDeclaredField("dialogShowing");
            f.setAccessible(true);
            f.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first row showing a seeded shot of someone else at a place (other tests add shares of their own). */
    private int seeded(RecyclerView list) {
        int pos = 0;
        // Skips rows with no backend share, rows with no place, ana's own shots and shots without
        // the Earthpix tag. get(pos) throws IndexOutOfBoundsException if no loaded row qualifies.
        for (State.Share s; (s = share(items(list).get(pos))) == null || s.poiId == null || s.userId == ana.id || !s.tags.contains("Earthpix"); ) pos++;
        return pos;
    }

    @After
    public void signOut() {
        Session.signOut();
        app.util.CoachMark.dismiss();
    }

    /** Starts the app (signed in as u, or as a guest) and waits for the shown timeline's first rows. */
    private RecyclerView home(State.User u) {
        // A null user skips sign-in, so the app starts as a guest.
        if (u != null) Session.signIn(st, u);
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        assertNotNull(main);
        return shownList(main);
    }

    private static RecyclerView shownList(android.app.Activity a) {
        RecyclerView[] out = new RecyclerView[1];
        // Up to 15 s for a shown list whose adapter has items and which has laid out at least one
        // row. The one-element array lets the lambda hand the list back.
        Launcher.idleUntil(() -> (out[0] = find(a.getWindow().getDecorView())) != null && out[0].getAdapter().getItemCount() > 0
                && out[0].getChildCount() > 0, 15000);
        assertNotNull("no timeline rows", out[0]);
        return out[0];
    }

    private static RecyclerView find(View v) {
        // Each tab can hold its own rv_shares list; isShown picks the one on screen, which is how
        // shownList finds the new list after a tab tap.
        if (v.getId() == R.id.rv_shares && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    private static List<Share> items(RecyclerView list) {
        // The adapter's items include rows with no share id, such as the pending upload, and
        // share() maps those to null.
        return ((TimelineBaseAdapter) list.getAdapter()).getItems();
    }

    private static View row(RecyclerView list, int pos) {
        // RecyclerView binds holders only near the viewport, so the row is scrolled in and given
        // up to 3 s to bind.
        list.scrollToPosition(pos);
        Launcher.idleUntil(() -> list.findViewHolderForAdapterPosition(pos) != null, 3000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private State.Share share(Share s) {
        synchronized (st) {
            // A null id gives null without a lookup; an id the backend no longer holds also gives
            // null.
            return s.getShareId() == null ? null : st.shares.get(s.getShareId());
        }
    }

    /** A pull on the list: what SwipeRefreshLayout calls when the user drags it down. */
    private static void pull(RecyclerView list) {
        try {
            // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection
            // and called directly instead of dragging. The list's parent must be the
            // SwipeRefreshLayout.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent started() {
        // Each call removes one intent from the application's queue of started activities, or
        // gives null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void discoverListsSharesPagesWithoutRepeatsAndRefreshes() {
        RecyclerView list = home(ana);
        int pos = seeded(list);
        State.Share s = share(items(list).get(pos));
        View row = row(list, pos);
        assertEquals(s.title, text(row, R.id.tv_user_title));
        assertEquals(st.users.get(s.userId).username, text(row, R.id.tv_photo_user));
        assertTrue(text(row, R.id.tv_pretty_location).contains(st.pois.get(s.poiId).name));
        // The like count shows as a plain number equal to the backend's LIKE votes.
        assertEquals(String.valueOf(s.count("LIKE")), text(row, R.id.tv_like_count));

        int firstPage = items(list).size();
        // A scroll far past the end asks for the next page; the wait ends once the adapter holds
        // more items than the first page.
        list.scrollBy(0, 100000);
        Launcher.idleUntil(() -> items(list).size() > firstPage, 10000);
        Set<Long> ids = new HashSet<>();
        // Set.add returns false on a second id, so any repeated share fails with its id; rows
        // without an id are passed over.
        for (Share x : items(list)) if (x.getShareId() != null) assertTrue("repeated " + x.getShareId(), ids.add(x.getShareId()));
        assertTrue(ids.size() > firstPage);

        State.Share fresh;
        synchronized (st) {
            // The share is added after the first load, so only the refresh can bring it to the
            // top.
            fresh = st.addShare(ben, st.pois.get(s.poiId), "Fresh morning", "EARTHSHOT", "Earthpix");
        }
        pull(list);
        // fresh.id is a long, so the boxed id is unboxed and compared by value.
        assertTrue(Launcher.idleUntil(() -> items(list).get(0).getShareId() == fresh.id, 10000));
        synchronized (st) {
            // Removed so later tests do not find this share on their first row.
            st.shares.remove(fresh.id);
        }
    }

    /** Taps the visible text (a tab, a menu entry) through its clickable ancestor. */
    private static void tap(View root, String label) {
        View v = findText(root, label);
        assertNotNull(label, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        Launcher.idleUntil(() -> false, 300);
    }

    private static View findText(View v, String label) {
        // Unlike TestScreens.text, the match is untrimmed and needs the view shown all the way up
        // the tree.
        if (v instanceof TextView && v.isShown() && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = findText(((ViewGroup) v).getChildAt(i), label);
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void followingShowsFollowedUsersAndPlacesUnderTheOwnPendingShot() {
        // The pending share is built with the app's own Gson and given to MediaManager before
        // launch, like an upload in progress; it has no share id.
        Share pending = AppUtils.createGson().fromJson("{\"title\":\"Uploading now\",\"isPending\":true,\"mediaList\":[{\"type\":\"PHOTO_SHOT\",\"width\":640,\"height\":640}]}", Share.class);
        app.util.MediaManager.addGroup(pending);
        RecyclerView list = home(ana);
        tap(list.getRootView(), RuntimeEnvironment.getApplication().getString(R.string.timeline_tab_following));
        // The list's context is the activity. Calling shownList again picks up the Following list
        // now on screen.
        RecyclerView following = shownList((android.app.Activity) list.getContext());
        // The pending shot must come first, with at least one followed share after it.
        assertTrue(Launcher.idleUntil(() -> items(following).size() > 1 && items(following).get(0).isPending(), 10000));
        assertEquals("Uploading now", text(row(following, 0), R.id.tv_user_title));
        synchronized (st) {
            // mont is the place of the first follow entry belonging to ana; get() fails if ana
            // follows nothing.
            long mont = st.follows.values().stream().filter(f -> f.userId == ana.id).findFirst().get().poiId;
            for (Share x : items(following).subList(1, items(following).size())) {
                State.Share s = share(x);
                // Every row after the pending one must be ana's own shot, ben's, or a shot at that
                // place.
                assertTrue(s.title, s.userId == ana.id || s.userId == ben.id || Long.valueOf(mont).equals(s.poiId));
            }
        }
    }

    @Test
    public void aModeratorSeesReportedShotsAndAChallengeTabSwitchesToGrid() {
        State.User mod;
        synchronized (st) {
            mod = st.userByName("moderator");
            State.Report rep = new State.Report();
            rep.by = ben.id;
            // The report is made by ben against whatever share the map yields first.
            rep.shareId = st.shares.values().iterator().next().id;
            rep.reasons = java.util.Arrays.asList("SPAM");
            st.reports.add(rep);
        }
        RecyclerView list = home(mod);
        tap(list.getRootView(), RuntimeEnvironment.getApplication().getString(R.string.timeline_tab_shotmod));
        RecyclerView sm = shownList((android.app.Activity) list.getContext());
        // The moderator tab must list exactly one shot, so no other report may be in the state.
        assertTrue(Launcher.idleUntil(() -> items(sm).size() == 1, 10000));
        synchronized (st) {
            assertEquals(st.reports.get(st.reports.size() - 1).shareId, items(sm).get(0).getShareId());
            // The report added above is the last one in the list; removing it restores the
            // reports.
            st.reports.remove(st.reports.size() - 1);
        }

        State.Share entry;
        synchronized (st) {
            State.Challenge night = st.challenges.values().stream().filter(c -> c.name.equals("Night lights")).findFirst().get();
            entry = st.addShare(ben, null, "Lights on the river", "EARTHSHOT", "Earthpix");
            // The challenge link is set on the new share's fields after addShare returns.
            entry.challengeId = night.id;
        }
        try {
            // The challenge tab is labelled with the challenge's name.
            tap(list.getRootView(), "Night lights");
            RecyclerView ch = shownList((android.app.Activity) list.getContext());
            assertEquals(entry.id, (long) items(ch).get(0).getShareId());
            ((View) ch.getParent().getParent().getParent()).getRootView().findViewById(R.id.ivGridType).performClick();
            Launcher.idleUntil(() -> false, 500);
            // Grid mode swaps in a staggered grid layout manager and GridViewHolder rows; list
            // mode brings back TimelineViewHolder2.
            assertTrue(ch.getLayoutManager() instanceof androidx.recyclerview.widget.StaggeredGridLayoutManager);
            assertTrue(ch.findViewHolderForAdapterPosition(0) instanceof co.welmevia.adapter.timeline.GridViewHolder);
            ch.getRootView().findViewById(R.id.ivListType).performClick();
            Launcher.idleUntil(() -> false, 500);
            assertTrue(ch.findViewHolderForAdapterPosition(0) instanceof co.welmevia.adapter.timeline.TimelineViewHolder2);
        } finally {
            synchronized (st) {
                st.shares.remove(entry.id);
            }
        }
    }

    @Test
    public void likeAndDislikeChangeTheRowAndTheBackendKeepsTheVote() {
        RecyclerView list = home(ana);
        Share first = items(list).get(0);
        State.Share s = share(first);
        // The count is taken before voting, so a like must show it plus one.
        long likes = s.count("LIKE");
        row(list, 0).findViewById(R.id.linearLayoutLike).performClick();
        // Votes are stored per user id as "LIKE" or "DISLIKE"; s is the backend object itself, so
        // the wait sees the change.
        assertTrue(Launcher.idleUntil(() -> { synchronized (st) { return "LIKE".equals(s.votes.get(ana.id)); } }, 10000));
        assertEquals(String.valueOf(likes + 1), text(row(list, 0), R.id.tv_like_count));
        row(list, 0).findViewById(R.id.linearLayoutdisLike).performClick();
        assertTrue(Launcher.idleUntil(() -> { synchronized (st) { return "DISLIKE".equals(s.votes.get(ana.id)); } }, 10000));
        // Switching to a dislike removes the like, so the count goes back to the starting value.
        assertEquals(String.valueOf(likes), text(row(list, 0), R.id.tv_like_count));
        // the disliked row shows its overlay in its place, and the overlay's undo takes the dislike back
        assertTrue(row(list, 0).findViewById(R.id.rl_dislike_timeline).isShown());
        row(list, 0).findViewById(R.id.tv_back_dislike).performClick();
        assertTrue(Launcher.idleUntil(() -> { synchronized (st) { return !s.votes.containsKey(ana.id); } }, 10000));
        // After the undo the normal row layout must show again.
        assertTrue(Launcher.idleUntil(() -> row(list, 0).findViewById(R.id.rl_timeline).isShown(), 3000));
        synchronized (st) {
            // Clears ana's vote in case the undo left anything behind.
            s.votes.remove(ana.id);
        }
    }

    @Test
    public void aGuestsLikeStaysOnTheDeviceAndAWowAsksToSignIn() {
        RecyclerView list = home(null);
        Share first = items(list).get(1);
        State.Share s = share(first);
        row(list, 1).findViewById(R.id.linearLayoutLike).performClick();
        Launcher.idleUntil(() -> false, 500);
        // The guest's like is counted on the device only: the row shows one more than the
        // backend's LIKE count.
        assertEquals(String.valueOf(s.count("LIKE") + 1), text(row(list, 1), R.id.tv_like_count));
        row(list, 1).findViewById(R.id.iv_wow_tl).performClick();
        // A guest's wow opens JoinDialogActivity instead of charging coins.
        Intent next = started();
        assertNotNull(next);
        assertEquals(JoinDialogActivity.class.getName(), next.getComponent().getClassName());
        synchronized (st) {
            // No vote may be stored under a null user.
            assertTrue(s.votes.isEmpty() || !s.votes.containsKey(null));
            // Every wow must belong to an existing user.
            assertTrue(s.wows.isEmpty() || s.wows.keySet().stream().allMatch(id -> st.users.containsKey(id)));
        }
    }

    @Test
    public void aWowChargesCoinsShowsTheBadgeAndSendsTheTimelinesTag() {
        RecyclerView list = home(ana);
        int pos = 0;
        while (share(items(list).get(pos)).userId == ana.id || !share(items(list).get(pos)).wows.isEmpty()) pos++;
        State.Share s = share(items(list).get(pos));
        double coins = ana.coins;
        row(list, pos).findViewById(R.id.iv_wow_tl).performClick();
        // The wow asks for confirmation in a dialog, answered with OK below.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        tap(d.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.ok));
        assertTrue(Launcher.idleUntil(() -> { synchronized (st) { return s.wows.containsKey(ana.id); } }, 10000));
        synchronized (st) {
            // The charge equals the backend's wowPrice.
            assertEquals(coins - st.wowPrice, ana.coins, 1e-9);
            // The backend's event log records the source tag the app sent, here the one for the
            // DISCOVER timeline.
            assertTrue(st.events.contains("wow " + s.id + " by " + ana.id + " src=" + TimelineTags.getTagForType(TimelineType.DISCOVER)));
        }
        assertEquals(View.VISIBLE, row(list, pos).findViewById(R.id.tv_wow_price).getVisibility());
        // The badge ends with " 1", the share's single wow.
        assertTrue(text(row(list, pos), R.id.tv_wow_price).endsWith(" 1"));
    }

    @Test
    public void aWowWithTooFewCoinsIsRefusedAndNothingIsCharged() {
        synchronized (st) {
            // Half a coin is expected to fall short of the wow price.
            ana.coins = 0.5;
        }
        try {
            RecyclerView list = home(ana);
            int pos = 0;
            while (share(items(list).get(pos)).userId == ana.id || share(items(list).get(pos)).wows.containsKey(ana.id)) pos++;
            State.Share s = share(items(list).get(pos));
            ShadowToast.reset();
            row(list, pos).findViewById(R.id.iv_wow_tl).performClick();
            tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.ok));
            assertTrue(Launcher.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("enough coins"));
            synchronized (st) {
                // Coins stay at 0.5 and no wow is stored after the refusal.
                assertEquals(0.5, ana.coins, 1e-9);
                assertTrue(!s.wows.containsKey(ana.id));
            }
        } finally {
            synchronized (st) {
                // Restores the seeded 20 coins instead of a saved value, as the own-post menu test
                // also does.
                ana.coins = 20;
            }
        }
    }

    private static android.app.Dialog dialog() {
        // Waits up to 3 s but may still return null.
        Launcher.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, 3000);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Opens the row's menu and taps one of its entries. */
    private static void menu(RecyclerView list, int pos, int entry) {
        // Resetting first makes dialog() return the menu opened by this tap, not an older dialog.
        org.robolectric.shadows.ShadowDialog.reset();
        row(list, pos).findViewById(R.id.iv_menu).performClick();
        View e = dialog().findViewById(entry);
        // The menu may hide entries, so the entry must be visible before it is tapped.
        assertEquals(View.VISIBLE, e.getVisibility());
        e.performClick();
        Launcher.idleUntil(() -> false, 300);
    }

    private static void answer(int label) {
        // label is a string resource id, turned into the shown text.
        tap(dialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(label));
    }

    @Test
    public void theMenuOfAnOwnPostBoostsEditsAndDeletesIt() {
        State.Share mine;
        int xp;
        synchronized (st) {
            mine = st.addShare(ana, null, "My roof view", "EARTHSHOT", "Earthpix");
            // Ben's like gives the share one like, which leads to the backend's delete warning
            // below.
            mine.votes.put(ben.id, "LIKE");
            xp = ana.xp;
            // The xp is set before launch; its old value is kept in xp for the finally block.
            ana.xp = 250;
        }
        try {
            RecyclerView list = home(ana);
            // The new share comes first on Home.
            assertEquals(mine.id, (long) items(list).get(0).getShareId());
            double coins = ana.coins;
            menu(list, 0, R.id.tv_boost);
            answer(R.string.boost);
            // A boost sets boostedUntil in the future and costs the backend's boostPrice.
            assertTrue(Launcher.idleUntil(() -> mine.boostedUntil > System.currentTimeMillis(), 10000));
            assertEquals(coins - st.boostPrice, ana.coins, 1e-9);

            menu(list, 0, R.id.tv_edit);
            // Edit only has to start ShotMultiEditActivity.
            assertEquals(ShotMultiEditActivity.class.getName(), started().getComponent().getClassName());

            // Resetting here ensures dialog() below cannot return the boost dialog.
            org.robolectric.shadows.ShadowDialog.reset();
            menu(list, 0, R.id.tv_delete);
            answer(R.string.yes);
            // The backend keeps a liked shot until the owner confirms its warning.
            assertTrue(Launcher.idleUntil(() -> dialog() != null && findText(dialog().getWindow().getDecorView(), "This shot has 0 wows, 1 likes and 0 comments. Delete it anyway?") != null, 10000));
            answer(R.string.yes);
            assertTrue(Launcher.idleUntil(() -> { synchronized (st) { return !st.shares.containsKey(mine.id); } }, 10000));
            // Once the backend drops the share, its row must also leave the adapter.
            assertTrue(Launcher.idleUntil(() -> items(list).stream().noneMatch(x -> Long.valueOf(mine.id).equals(x.getShareId())), 5000));
        } finally {
            synchronized (st) {
                st.shares.remove(mine.id);
                ana.xp = xp;
                // Coins go back to 20 because the boost spent some of them.
                ana.coins = 20;
            }
        }
    }

    @Test
    public void theMenuOfAnothersPostReportsSharesGivesDirectionsAndWowers() {
        RecyclerView list = home(ana);
        int pos = 0;
        while (!share(items(list).get(pos)).wows.containsKey(ana.id)) pos++;
        State.Share s = share(items(list).get(pos));

        menu(list, pos, R.id.tv_report);
        Intent report = started();
        // Report opens ReportShotActivity.
        assertEquals(ReportShotActivity.class.getName(), report.getComponent().getClassName());

        menu(list, pos, R.id.tv_show_wows);
        assertEquals(WoWedUserListActivity.class.getName(), started().getComponent().getClassName());

        menu(list, pos, R.id.tv_getdirections);
        Intent[] maps = new Intent[1];
        // The directions intent may start later, so it is polled for.
        assertTrue(Launcher.idleUntil(() -> (maps[0] = started()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, maps[0].getAction());
        // Accepts the coordinates joined by a comma either encoded as %2C or as it is.
        assertTrue(maps[0].getDataString(), maps[0].getDataString().contains(s.lat + "%2C" + s.lon) || maps[0].getDataString().contains(s.lat + "," + s.lon));

        menu(list, pos, R.id.tv_share);
        Intent[] send = new Intent[1];
        assertTrue(Launcher.idleUntil(() -> (send[0] = started()) != null, 10000));
        // Sharing opens a chooser; the inner intent in EXTRA_INTENT carries the text with the link
        // built from s.hash.
        Intent inner = send[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains("https://welmevia.co/share-" + s.hash)); // a link the app takes back
    }

    @Test
    public void tapsOnARowOpenTheAuthorThePlaceTheTagTheCaptionTagAndTheDetail() {
        RecyclerView list = home(ana);
        // A seeded row is used because the place and tag taps need a place and the Earthpix tag.
        int pos = seeded(list);
        State.Share s = share(items(list).get(pos));
        View row = row(list, pos);

        row.findViewById(R.id.rl_profile_layout).performClick();
        Intent profile = started();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The author's id travels in the "userid" extra; -1 would mean it is missing.
        assertEquals(s.userId, profile.getLongExtra("userid", -1));

        row.findViewById(R.id.tv_pretty_location).performClick();
        Intent place = started();
        assertEquals(TimelineOfPoiActivity.class.getName(), place.getComponent().getClassName());

        row.findViewById(R.id.imageViewLocation).performClick();
        Intent tag = started();
        assertEquals(TimelineOfTagActivity.class.getName(), tag.getComponent().getClassName());
        // The tag screen gets the tag name in the "tag" extra.
        assertEquals("Earthpix", tag.getStringExtra("tag"));

        RecyclerView media = row.findViewById(R.id.horizontalContainer);
        View image = media.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        // Taps the item's itemLayout when it has one, otherwise the media item itself.
        View target = image.findViewById(R.id.itemLayout) != null ? image.findViewById(R.id.itemLayout) : image;
        // The tap is sent as touch events rather than performClick, followed by 500 ms of
        // main-looper time so delayed handling can run.
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Intent detail = started();
        assertEquals(MediaDetailPager.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the share id in the "shareid" extra.
        assertEquals(s.id, detail.getLongExtra("shareid", -1));

        TextView caption = row.findViewById(R.id.tv_first_commenter_text);
        assertEquals(s.description, caption.getText().toString());
        android.text.Spanned text = (android.text.Spanned) caption.getText();
        // Takes the clickable spans from the first "#paris" to the end; the first of them is taken
        // as that tag's link.
        android.text.style.ClickableSpan[] links = text.getSpans(text.toString().indexOf("#paris"), text.length(), android.text.style.ClickableSpan.class);
        links[0].onClick(caption);
        WelmeVia main = (WelmeVia) list.getContext();
        // The tag link has to switch the main screen to its search tab.
        assertTrue(Launcher.idleUntil(() -> main.findViewById(R.id.iv_search_menu).isSelected(), 5000));
    }

    @Test
    public void promotionsFromTheBackendShowAsRowsBetweenPosts() {
        int xp = ana.xp;
        synchronized (st) {
            ana.xp = 150;
        }
        try {
            RecyclerView list = home(ana);
            // promoRow keeps scrolling until a promotion row with this text is loaded.
            View row = row(list, promoRow(list, "Join the Sunsets challenge"));
            assertEquals("Join the Sunsets challenge", text(row, R.id.textviewPromotionText));
            // ana has no profile photo: the card asking for one stands once, at row 1, however far Home is scrolled
            String card = RuntimeEnvironment.getApplication().getString(R.string.string_add_your_profile_photo_sp);
            List<Integer> cards = new java.util.ArrayList<>();
            Launcher.idleUntil(() -> {
                list.scrollBy(0, 100000);
                cards.clear();
                for (int i = 0; i < items(list).size(); i++) if (items(list).get(i).getAdInfo() != null && card.equals(items(list).get(i).getAdInfo().getPromoText())) cards.add(i);
                return cards.size() > 1;
            }, 10000);
            // Each poll scrolls to the end and collects every profile-photo card. The wait ends
            // early only if a second card appears, which then fails the check; otherwise the cards
            // must be exactly one, at index 1.
            assertEquals(java.util.Collections.singletonList(1), cards);
        } finally {
            synchronized (st) {
                ana.xp = xp;
            }
        }
    }

    @Test
    public void aVideoPromotionWithNoActionCanStillBeUnmuted() {
        // A 1000dp-tall screen gives the video row room to be in view.
        RuntimeEnvironment.setQualifiers("w360dp-h1000dp");
        int xp = ana.xp;
        List<com.google.gson.JsonObject> promos;
        synchronized (st) {
            ana.xp = 150;
            // The backend's promotions are kept aside and restored in finally.
            promos = new java.util.ArrayList<>(st.promos);
            st.promos.clear();
            // Gson's parseString is lenient, so unquoted keys and single quotes are accepted. The
            // media url is whatever putFile returns for the stored video.
            st.promos.add(com.google.gson.JsonParser.parseString("{id: 2, promoText: 'Sunset clip', status: 'ACTIVE', media: {url: '"
                    + st.putFile("promo/clip.mp4", new byte[64], "video/mp4") + "', type: 'VIDEO_SHOT', width: 480, height: 480}}").getAsJsonObject());
        }
        // the app keeps fetched promotions for the process: clearing them makes this start fetch them anew
        new app.ads.cache.PromotionTimelineSource(null).clear();
        try {
            RecyclerView list = home(ana);
            int pos = promoRow(list, "Sunset clip");
            ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
            // Waits until the holder at pos is a PromotionVideoHolder and is playing.
            assertTrue(Launcher.idleUntil(() -> list.findViewHolderForAdapterPosition(pos) instanceof co.welmevia.adapter.timeline.PromotionVideoHolder
                    && ((co.welmevia.adapter.timeline.PromotionVideoHolder) list.findViewHolderForAdapterPosition(pos)).isPlaying(), 10000));
            co.welmevia.adapter.timeline.PromotionVideoHolder promo = (co.welmevia.adapter.timeline.PromotionVideoHolder) list.findViewHolderForAdapterPosition(pos);
            // The clip starts muted. The volume button must unmute it even though the promotion
            // has no action.
            assertTrue(promo.isMuted());
            promo.itemView.findViewById(R.id.iv_openvolume).performClick();
            assertFalse(promo.isMuted());
        } finally {
            synchronized (st) {
                ana.xp = xp;
                st.promos.clear();
                st.promos.addAll(promos);
            }
            // Clearing the cache again makes later tests fetch the restored promotions.
            new app.ads.cache.PromotionTimelineSource(null).clear();
        }
    }

    /** The first promotion row with this text, scrolling the list on until one comes. */
    private static int promoRow(RecyclerView list, String promoText) {
        int[] pos = {0};
        assertTrue(promoText, Launcher.idleUntil(() -> {
            // The scan restarts at 0 on each poll as pages add items. pos[0] keeps the index of
            // the match.
            for (pos[0] = 0; pos[0] < items(list).size(); pos[0]++) {
                Share x = items(list).get(pos[0]);
                if (x.getShareType() == app.model.AdType.PROMOTION && promoText.equals(x.getAdInfo().getPromoText())) return true;
            }
            // Each failed poll scrolls 1000 px so further pages load.
            list.scrollBy(0, 1000);
            return false;
        }, 15000));
        return pos[0];
    }

    /** The first row of this ad type, scrolling the list on until one comes. */
    private static int adRow(RecyclerView list, app.model.AdType type) {
        int[] pos = {0};
        assertTrue(type.name(), Launcher.idleUntil(() -> {
            // Same scan as promoRow, matching only the ad type.
            for (pos[0] = 0; pos[0] < items(list).size(); pos[0]++) if (items(list).get(pos[0]).getShareType() == type) return true;
            list.scrollBy(0, 1000);
            return false;
        }, 15000));
        return pos[0];
    }

    @Test
    public void withNativeAdsOnInRemoteConfigRowsOfBothNetworksShowBetweenPosts() {
        int xp = ana.xp;
        synchronized (st) {
            ana.xp = 150;
            // The backend's adsVisible flag is turned on for this test and off in finally.
            st.adsVisible = true;
        }
        // both networks on, each with its own turn, an ad slot every other row
        PostDetailTest.remoteConfig("admob_native_on=true,facebook_ads_on=true,admob_native_interval=2,facebook_ads_interval=3,timeline_ad_step_size=3");
        try {
            RecyclerView list = home(ana);
            int admob = adRow(list, app.model.AdType.ADMOB_NATIVE);
            assertNotNull(findText(row(list, admob), "Stand-in AdMob ad"));
            int facebook = adRow(list, app.model.AdType.FACEBOOK_ADS);
            View fb = row(list, facebook);
            // The Facebook row shows its title and has a background set on its media view.
            assertEquals("Stand-in advertiser", text(fb, R.id.native_ad_title));
            assertNotNull(fb.findViewById(R.id.native_ad_media).getBackground());
            // The row before each ad row must be a share with an id, so neither ad comes first.
            assertNotNull(items(list).get(admob - 1).getShareId());
            assertNotNull(items(list).get(facebook - 1).getShareId());
        } finally {
            PostDetailTest.remoteConfig(null);
            synchronized (st) {
                ana.xp = xp;
                st.adsVisible = false;
            }
        }
    }

    @Test
    public void aVideoPlaysWhileItsRowIsInViewAndStopsWhenItLeaves() {
        // A 1000dp-tall screen keeps the new video row fully in view at the top.
        RuntimeEnvironment.setQualifiers("w360dp-h1000dp");
        State.Share clip;
        synchronized (st) {
            clip = st.addShare(ben, null, "River clip", "VLOG", "VLog");
            // The share's first media becomes a video whose url is the stored file's.
            clip.media.get(0).type = "VIDEO_SHOT";
            clip.media.get(0).url = st.putFile("videos/clip.mp4", new byte[64], "video/mp4");
        }
        try {
            RecyclerView list = home(ana);
            // The newest share, this clip, comes first.
            assertEquals(clip.id, (long) items(list).get(0).getShareId());
            RecyclerView media = row(list, 0).findViewById(R.id.horizontalContainer);
            // The media holders implement ToroPlayer; waits until the first one plays.
            assertTrue(Launcher.idleUntil(() -> media.getChildCount() > 0
                    && ((im.ene.toro.ToroPlayer) media.getChildViewHolder(media.getChildAt(0))).isPlaying(), 10000));
            im.ene.toro.ToroPlayer video = (im.ene.toro.ToroPlayer) media.getChildViewHolder(media.getChildAt(0));
            // Scrolling 2000 px takes the row out of view, and playback must then stop.
            list.scrollBy(0, 2000);
            assertTrue(Launcher.idleUntil(() -> !video.isPlaying(), 5000));
        } finally {
            synchronized (st) {
                st.shares.remove(clip.id);
            }
        }
    }

    @Test
    public void aGuestGetsTheCoachMarkOnTheFirstRowAfterAWhile() throws Exception {
        RecyclerView list = home(null);
        // The main looper runs 16 s and then 2 s more. The second step lets tasks posted during
        // the first step run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        try {
            // The app's prefs must record that the coach marks have started.
            assertTrue(app.util.prefs.AppPrefs.isCoachmarkStarted(list.getContext()));
            assertNotNull(app.util.CoachMark.tooltip);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.coachmark_upvote),
                    ((TextView) app.util.CoachMark.tooltip.findViewById(R.id.tv_exp_cm1)).getText().toString());
            // The first row shows the double-tap overlay of the coach mark.
            assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.viewDoubleTapUpCoachMark).getVisibility());
            // touches outside Skip go on to the step that tells what wows made the shot
            java.lang.reflect.Field interceptor = android.widget.PopupWindow.class.getDeclaredField("mTouchInterceptor");
            interceptor.setAccessible(true);
            // Each touch at (-500, -500) with action 0, a down, falls outside Skip and moves on
            // one step until the wow-made step is reached.
            while (app.util.CoachMark.currentStep < app.util.CoachMark.wowMadeStep)
                ((View.OnTouchListener) interceptor.get(app.util.CoachMark.tooltip.getPopupWindow())).onTouch(list, android.view.MotionEvent.obtain(0, 0, 0, -500, -500, 0));
            // The text shows the first row's wow-made coins formatted by formatDecimalDefault.
            assertEquals("Wows have made this shot " + app.util.AppUtils.formatDecimalDefault(items(list).get(0).getWowMadeSc()) + " coins.",
                    ((TextView) app.util.CoachMark.tooltip.findViewById(R.id.tv_exp_cm1)).getText().toString());
        } finally {
            // The tooltip is a static, so it is dismissed even when a check fails.
            app.util.CoachMark.dismiss();
        }
    }
}
