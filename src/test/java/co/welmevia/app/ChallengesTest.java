/*
 * Exercises the challenge screens of the running app against the shared in-process backend. It
 * covers the active and completed lists and their search, a challenge's tab on Home, joining
 * through the camera, the challenge picker and pinning. It also covers closed challenges,
 * completed challenge pages with promotions and native ads, and prize sections on profiles. world
 * builds two users, an open, a completed and a closed challenge and a promotion, then signs in,
 * launches the main screen and opens search. out waits for late answers, signs out and removes the
 * promotion from both the state and the app's cache. The helpers chain: search filters a list and
 * waits for its count, openTab and openCompleted reach a challenge from the lists, and drag sends
 * touch sequences.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.challenge.Challenge;
import app.model.AdType;
import app.util.prefs.AppPrefs;

import co.welmevia.adapter.FeedAdapter;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {
    private final State st = Host.backend().state();
    /**
     * A base-36 suffix from nanoTime, e.g. 1234567 becomes "q8vr"; it goes into names and
     * usernames so searches in this run match only this test's records, though the state is
     * shared.
     */
    private final String tag = Long.toString(System.nanoTime() % 10_000_000L, 36);
    private State.User me, oli;
    private State.Challenge open, done, closed;
    private State.Share winner;
    private com.google.gson.JsonObject promo;
    private WelmeVia main;

    @Before
    public void world() {
        synchronized (st) {
            me = st.addUser("+1556" + System.nanoTime() % 10_000_000L, "u" + tag, "Uma", "Tan");
            oli = st.addUser("+1557" + System.nanoTime() % 10_000_000L, "o" + tag, "Oli", "Kay");
            open = st.addChallenge("Dunes " + tag, "OPEN", 40, 1);
            // Oli's entry in the open challenge, set by assigning challengeId after addShare.
            st.addShare(oli, null, "Dune crest", "EARTHSHOT", "Earthpix").challengeId = open.id;
            done = st.addChallenge("Rivers " + tag, "OPEN", 30, 1);
            winner = st.addShare(oli, null, "River bend", "EARTHSHOT", "Earthpix");
            winner.challengeId = done.id;
            // The vote is cast before completeChallenge, so the completed ranking puts River bend
            // first; the list later shows "#1" with Oli's username.
            winner.votes.put(me.id, "LIKE");
            st.addShare(me, null, "Muddy bank", "EARTHSHOT", "Earthpix").challengeId = done.id;
            st.completeChallenge(done);
            // CLOSED_FOR_NEW_SHOTS still counts among the active challenges but cannot be joined.
            closed = st.addChallenge("Lanterns " + tag, "CLOSED_FOR_NEW_SHOTS", 20, 1);
            // a promotion for challenge pages, which show promotions to users from level 2
            promo = com.google.gson.JsonParser.parseString("{\"id\":" + open.id + ",\"promoText\":\"Climb " + tag + "\",\"status\":\"ACTIVE\",\"visibleMediaDetail\":true,"
                    + "\"action\":{\"type\":\"ACTIVE_CHALLENGES\",\"text\":\"Join\"},\"media\":{\"url\":\"" + winner.media.get(0).url + "\",\"type\":\"PHOTO_SHOT\"}}").getAsJsonObject();
            // The promotion reuses the winner's first media URL as its photo.
            st.promos.add(promo);
        }
        Session.signIn(st, me);
        main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_search_menu).performClick();
        // Lets the search page load its lists before any test reads them.
        idle(1000);
    }

    @After
    public void out() {
        idle(500); // answers still on their way (the start's current task) land in this test, not in the next one's set-up
        Session.signOut();
        synchronized (st) {
            // Removed from the state so later tests do not see it.
            st.promos.remove(promo);
        }
        // the app keeps fetched promotions for the process: the next start fetches them anew
        ((app.ads.cache.PromotionDetailSource) app.ads.cache.AdCache.getInstance(main).getSources().get(app.ads.cache.AdType.PROMOTION_DETAIL)).clear();
    }

    private View search(Class<? extends ChallengesBaseFragment> page, String query, String count) {
        // The list fragment is looked up first; the query goes into the shared search field on the
        // main screen.
        View list = frag(main, page).getView();
        ((EditText) main.findViewById(R.id.et_search2)).setText(query);
        // Waits up to 5 s for a count text such as "1 active"; on failure the message lists every
        // text found.
        assertTrue(texts(list).toString(), shows(list, count, 5000));
        return list;
    }

    private void selectCompleted() {
        ((TabLayout) frag(main, ChallengesPagerFragment.class).getView().findViewById(R.id.tabs)).getTabAt(1).select();
        idle(1000);
    }

    /** Opens the open challenge as a tab on Home by its name in the active list. */
    private ChallengeTimelineFragment openTab() {
        // The query is in lower case while the name starts with "Dunes", so the search matches
        // regardless of case.
        text(search(ActiveChallengesFragment.class, "dunes " + tag, "1 active"), open.name).performClick();
        idle(1500);
        ChallengeTimelineFragment tab = frag(main, ChallengeTimelineFragment.class);
        // The tab's arguments carry the Challenge under "challenge", which must be the open one;
        // "40" is the number passed to addChallenge for it.
        assertEquals(open.id, (long) ((Challenge) tab.getArguments().getSerializable("challenge")).getChallengeId());
        assertTrue(texts(tab.getView()).toString(), texts(tab.getView()).containsAll(java.util.Arrays.asList(open.name, open.description, "40")));
        return tab;
    }

    @Test
    public void activeAndCompletedListsShowTheirCountsAndSearchAndResetFilterThem() {
        long active, completed;
        synchronized (st) {
            // Counts come from the whole shared state, because other tests' challenges appear in
            // the same lists.
            active = st.challenges.values().stream().filter(c -> c.status.equals("OPEN") || c.status.equals("CLOSED_FOR_NEW_SHOTS")).count();
            completed = st.challenges.values().stream().filter(c -> c.status.equals("COMPLETED")).count();
        }
        View list = frag(main, ActiveChallengesFragment.class).getView();
        assertTrue(texts(list).toString(), texts(list).contains(active + " active"));
        search(ActiveChallengesFragment.class, "dunes " + tag, "1 active");
        assertTrue(texts(list).contains(open.name));
        assertFalse(texts(list).contains(closed.name));
        // Clearing the search brings back the unfiltered count.
        main.findViewById(R.id.iv_clear).performClick();
        assertTrue(shows(list, active + " active", 5000));

        selectCompleted();
        View done = frag(main, CompletedChallengesFragment.class).getView();
        assertTrue(texts(done).toString(), texts(done).contains(completed + " completed"));
        search(CompletedChallengesFragment.class, "rivers " + tag, "1 completed");
        // The completed row shows the winner's rank "#1", Oli's username and the number 30 passed
        // to addChallenge.
        assertTrue(texts(done).toString(), texts(done).containsAll(java.util.Arrays.asList(this.done.name, "#1", "o" + tag, "30")));
    }

    /** A finger's drag across the middle of the list, by whole directions (dx, dy of -1, 0, 1); then frames run. */
    private static void drag(RecyclerView rv, int dx, int dy) {
        // The drag starts 40% of the size off centre, against the direction, and moves a quarter
        // of that per step; with width 1000 and dx -1, w is 400, the drag starts at x 900 and its
        // eighth move reaches 100, where the up event lands too.
        float w = rv.getWidth() * 0.4f, h = rv.getHeight() * 0.4f, x = rv.getWidth() / 2f - dx * w, y = rv.getHeight() / 2f - dy * h;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i * w / 4, y + dy * i * h / 4, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx * 2 * w, y + dy * 2 * h, 0));
        // About a second of 16 ms frames lets the list settle after the drag.
        for (int i = 0; i < 60; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** A challenge of five entries by Oli, completed; the user is at level 2, from which promotions and ads show. */
    private State.Challenge peaks() {
        synchronized (st) {
            State.Challenge peaks = st.addChallenge("Peaks " + tag, "OPEN", 10, 1);
            for (int i = 1; i <= 5; i++) st.addShare(oli, null, "Peak " + i, "EARTHSHOT", "Earthpix").challengeId = peaks.id;
            st.completeChallenge(peaks);
            me.xp = 100;
            return peaks;
        }
    }

    /** Opens the completed challenge's page from its first entry in the completed list. */
    private ChallengesDetailActivity openCompleted(State.Challenge c) {
        Session.signIn(st, me);
        selectCompleted();
        View list = search(CompletedChallengesFragment.class, "peaks " + tag, "1 completed");
        // Taps the first share image in the row's inner list, found around the challenge name.
        touch(((RecyclerView) around(text(list, c.name), R.id.recyclerViewShares)).getChildAt(0).findViewById(R.id.imageViewShare));
        return follow(ChallengesDetailActivity.class);
    }

    @Test
    public void aCompletedChallengesPageShowsItsRanksWithAPromotionBetweenAndTakesNoReactions() {
        State.Challenge peaks = peaks();
        ChallengesDetailActivity page = openCompleted(peaks);
        View root = page.getWindow().getDecorView();
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.Arrays.asList(peaks.name, "Winner", "10", "Peak 1")));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.textViewJoin).getVisibility());
        RecyclerView rv = page.findViewById(R.id.rvShares);
        FeedAdapter entries = (FeedAdapter) rv.getAdapter();
        // Six items: the five entries plus one promotion, which sits at position 4.
        assertEquals(6, entries.getItemCount());
        assertEquals(AdType.PROMOTION, entries.getItems().get(4).getShareType());
        TextView result = page.findViewById(R.id.tvResult);
        // A leftward drag moves to the next entry, whose rank shows "#2".
        drag(rv, -1, 0);
        assertEquals("#2", result.getText().toString());
        // A downward drag leaves the item count unchanged and, as checked below, stores no vote on
        // any entry.
        drag(rv, 0, 1);
        assertEquals(6, entries.getItemCount());
        synchronized (st) {
            assertTrue(st.shares.values().stream().filter(s -> Long.valueOf(peaks.id).equals(s.challengeId)).allMatch(s -> s.votes.isEmpty()));
        }
    }

    @Test
    public void withNativeAdsOnInRemoteConfigAChallengesPageShowsAdsOfBothNetworksBetweenItsShots() {
        State.Challenge peaks = peaks();
        synchronized (st) {
            st.adsVisibleChallenges = true;
        }
        // both networks on, each with its own turn, an ad slot between every two shots; the cache loads as on a start
        PostDetailTest.remoteConfig("admob_native_on=true,facebook_ads_on=true,admob_native_interval=2,facebook_ads_interval=3,challengeSlider_ad_step_size=2");
        // Reloads the ad cache under the new config, as on a start.
        app.ads.cache.AdCache.getInstance(main).refresh();
        try {
            RecyclerView rv = openCompleted(peaks).findViewById(R.id.rvShares);
            java.util.List<app.model2.Share> items = ((FeedAdapter) rv.getAdapter()).getItems();
            int admob = 0, facebook = 0;
            while (items.get(admob).getShareType() != AdType.ADMOB_NATIVE) admob++;
            while (items.get(facebook).getShareType() != AdType.FACEBOOK_ADS) facebook++;
            // Scrolling there makes the list bind a holder for that position before its views are
            // read.
            rv.scrollToPosition(admob);
            idle(500);
            assertTrue(texts(rv.findViewHolderForAdapterPosition(admob).itemView).contains("Stand-in AdMob ad"));
            rv.scrollToPosition(facebook);
            idle(500);
            assertEquals("Stand-in advertiser", ((TextView) rv.findViewHolderForAdapterPosition(facebook).itemView.findViewById(R.id.native_ad_title)).getText().toString());
            // The item before the first AdMob ad and the item after the first Facebook ad are both
            // shots.
            assertTrue(items.get(admob - 1).getShareId() != null && items.get(facebook + 1).getShareId() != null);
        } finally {
            // Resetting the config and the flag in finally keeps ads off for later tests, even
            // when an assertion fails.
            PostDetailTest.remoteConfig(null);
            synchronized (st) {
                st.adsVisibleChallenges = false;
            }
        }
    }

    @Test
    public void profilesShowTheBestShotsOfTheirOwnerAndThePrizedShotsOfOthers() {
        synchronized (st) { // besides the entry that lost on Rivers, one that wins
            State.Challenge won = st.addChallenge("Bridges " + tag, "OPEN", 15, 1);
            st.addShare(me, null, "Old bridge", "EARTHSHOT", "Earthpix").challengeId = won.id;
            st.completeChallenge(won);
        }
        main.findViewById(R.id.iv_profile).performClick();
        View mine = follow(ProfileActivity.class).getWindow().getDecorView();
        // The own profile shows the best-shot text for one prize, from the entry that won Bridges.
        assertTrue(texts(mine).toString(), shows(mine, main.getString(R.string.best_shot_prize, "1"), 5000));
        RecyclerView best = mine.findViewById(R.id.rvBestShotPrizes);
        assertEquals(1, best.getAdapter().getItemCount());
        best.getChildAt(0).findViewById(R.id.imageViewShare).performClick();
        // Tapping a best shot starts the media pager.
        assertEquals(MediaDetailPager.class.getName(), nextStarted().getComponent().getClassName());

        ProfileActivity.startWithUserId(main, oli.id);
        View other = follow(ProfileActivity.class).getWindow().getDecorView();
        // Oli's profile shows his win on Rivers as a prized shot.
        assertTrue(texts(other).toString(), shows(other, "Winner", 5000));
        assertTrue(texts(other).contains(main.getString(R.string.prizes_count, "1"))); // the open challenge's entry is no prize
        View card = around(text(other, "Winner"), R.id.cardViewPrizedShot);
        // The prized-shot card shows the challenge name and the number 30 it was created with.
        assertTrue(texts(card).toString(), texts(card).containsAll(java.util.Arrays.asList(done.name, "30")));
        card.performClick();
        assertEquals(MediaDetailPager.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void joiningShowsTheRulesThenOpensTheCameraWhoseShotIsPostedIntoThatChallenge() {
        ChallengeTimelineFragment tab = openTab();
        // Join first shows the rules dialog; only Continue starts the camera.
        tab.getView().findViewById(R.id.btnJoinChallenge).performClick();
        View rules = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(rules).toString(), texts(rules).containsAll(java.util.Arrays.asList(open.name, open.rules)));
        rules.findViewById(R.id.textViewContinue).performClick();
        android.content.Intent camera = nextStarted();
        assertEquals(CameraShotActivity.class.getName(), camera.getComponent().getClassName());
        // The camera intent carries the open challenge under "challenge".
        assertEquals(open.id, (long) ((Challenge) camera.getSerializableExtra("challenge")).getChallengeId());
        // the shot taken there comes to the post screen with the challenge chosen, and is posted into it
        ShotTest shots = new ShotTest();
        shots.device();
        CameraShotActivity cam = shots.ready(Robolectric.buildActivity(CameraShotActivity.class, camera).setup());
        ShotMultiPostActivity post = shots.post(cam, "Dune at noon " + tag, c -> ShotTest.tap(c.findViewById(R.id.record_button)), select -> { });
        // The post screen shows a label ending in ": " and the challenge name, so the challenge is
        // already chosen.
        assertTrue(texts(post.getWindow().getDecorView()).toString(), texts(post.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith(": " + open.name)));
        shots.runUpload();
        // Waits up to 20 s for the uploaded share to appear in the state.
        assertTrue(Launcher.idleUntil(() -> shots.shareTitled("Dune at noon " + tag) != null, 20000));
        assertEquals(Long.valueOf(open.id), shots.shareTitled("Dune at noon " + tag).challengeId);
    }

    @Test
    public void theChallengePickerOffersOpenChallengesOfTheShotsCodeAndReturnsTheOneWhoseRulesAreAccepted() {
        // A one-element array lets the anonymous callback hand the chosen challenge back to the
        // test.
        Challenge[] chosen = new Challenge[1];
        // The HelpNode is built from JSON holding only a codekey, which the picker uses to choose
        // the challenges it offers.
        SearchChallengesActivity.startChallengeSearch(main, app.util.AppUtils.createGson().fromJson("{\"codekey\":\"Earthpix\"}", app.shot.HelpNode.class), 0L,
                new SearchChallengesActivity.ChallengeCallback() {
                    public void onSelect(Challenge c) { chosen[0] = c; }
                    public void onCancel() { }
                });
        SearchChallengesActivity picker = follow(SearchChallengesActivity.class);
        View root = picker.getWindow().getDecorView();
        ((EditText) picker.findViewById(R.id.editTextSearch)).setText(tag);
        assertTrue(texts(root).toString(), shows(root, open.name, 5000));
        // The closed challenge is not offered, though its name also contains the tag.
        assertFalse(texts(root).contains(closed.name));
        around(text(root, open.name), R.id.linearLayoutRoot).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not return results on its own, so the picker's result intent is passed
        // back to the main screen by hand, which then shows the rules.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        View rules = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(rules).toString(), texts(rules).contains(open.rules));
        rules.findViewById(R.id.textViewContinue).performClick();
        // Only after Continue on the rules does onSelect receive the challenge.
        assertEquals(open.id, (long) chosen[0].getChallengeId());
    }

    @Test
    public void aPinnedChallengeIsTheOnlyChallengeTabOnTheNextStart() {
        ChallengeTimelineFragment tab = openTab();
        tab.getView().findViewById(R.id.btnPin).performClick();
        // The pin is stored by the challenge's template id, cast to int.
        assertTrue(AppPrefs.getPinnedChallenges(main).contains((int) open.templateId));
        WelmeVia again = Launcher.launch(null, WelmeVia.class, 30000);
        View home = again.findViewById(R.id.timelineMenuSelector);
        // After a relaunch, Home shows the pinned challenge and not the closed one.
        assertTrue(texts(home).toString(), texts(home).contains(open.name));
        assertFalse(texts(home).contains(closed.name));
        ChallengeTimelineFragment pinned = openTab();
        pinned.getView().findViewById(R.id.btnPin).performClick();
        // Tapping pin again on the reopened tab removes the pin.
        assertFalse(AppPrefs.getPinnedChallenges(main).contains((int) open.templateId));
    }

    @Test
    public void aChallengeClosedForNewShotsCannotBeJoined() {
        View list = search(ActiveChallengesFragment.class, "lanterns " + tag, "1 active");
        // The closed challenge's row carries the closed label.
        assertTrue(texts(list).contains(main.getString(R.string.challenge_closed)));
        around(text(list, closed.name), R.id.imageViewArrowRight).performClick();
        View alert = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(alert).contains(main.getString(R.string.challenge_closed)));
        // Tapping its arrow only shows the alert and starts no screen.
        assertNull(nextStarted());
    }
}
