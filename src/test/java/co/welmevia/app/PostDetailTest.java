/*
 * Robolectric tests of the full-screen post pager against the shared backend state. Each test
 * seeds users and shares, signs in and opens the newest timeline post with a synthesized tap. It
 * then drives the pager with synthesized swipes, stepping the main looper by hand because no
 * frames are drawn. The tests cover votes and their rollback, rotation, auto-orientation, the wows
 * list, and the promotions and interstitials shown after a number of swipes. Screens brought up by
 * follow() are kept in a static list, and the teardown closes them, resets the detail-ads flag and
 * clears the ads config cached in a static field.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.PrefsStore;

import co.welmevia.customviews.ShareMediaSelector;

import com.makeramen.roundedimageview.RoundedImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
    /**
     * The state is fetched on each call instead of being held in a field.
     */
    static State st() { return Host.backend().state(); }

    @After
    public void signOut() {
        closeAll();
        // The flag is reset before the cache is cleared, so the next fetch sees ads off.
        synchronized (st()) { st().adsVisibleDetail = false; }
        forgetAdsConfig();
    }

    /** The app fetches which ads are visible once per process; this lets the next screen fetch it anew. */
    static void forgetAdsConfig() {
        try {
            // The field is static, which is why it is read and written with a null instance.
            java.lang.reflect.Field f = app.ads.cache.PromoFeed.class.getDeclaredField("promoCache");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    /** The values the Remote Config console would set (null: none), fetched anew as at the app's start (which came before the test); the ad cache's sources, which outlive a start in this process, load again. */
    static void remoteConfig(String values) {
        // A null value removes the property, so the next fetch gets no console values.
        if (values == null) System.clearProperty("welmevia.remoteconfig"); else System.setProperty("welmevia.remoteconfig", values);
        co.welmevia.firebase.RemoteConfigManager.fetchRemoteConfig();
        forgetAdsConfig();
        // Turns every ad source in the cache's map back on.
        for (app.ads.cache.AdSource s : app.ads.cache.AdCache.getInstance(RuntimeEnvironment.getApplication()).getSources().values()) s.setEnabled(true);
    }

    /**
     * Controllers in the order follow() opened them; closeAll empties the list.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Ends the screens a test brought up (they stay subscribed to the app's events otherwise) and signs out. */
    static void closeAll() {
        for (ActivityController<?> c : opened) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { } // already stopped or finished
        }
        opened.clear();
        Session.signOut();
    }

    private static int users;

    /** A new backend user with a complete profile; names are numbered so tests don't meet each other's data. */
    static State.User newUser(String name) {
        synchronized (st()) {
            State.User u = st().addUser("+1777" + (1000000 + ++users), name + "j11" + users, name, "Test");
            u.email = u.username + "@example.org";
            u.birthday = "1990-01-01";
            return u;
        }
    }

    @Test
    public void aPostOpensFullScreenFromTheTimelineVotesSwipesAndKeepsItsPostWhenTurned() {
        State.User ana = newUser("ana"), ben = newUser("ben");
        State.Share first, second;
        synchronized (st()) {
            State.Poi p = st().addPoi("Tower", "Paris", "France", 48.85, 2.29);
            first = st().addShare(ben, p, "Morning at the tower", "EARTHSHOT", "Earthpix");
            second = st().addShare(ben, p, "Evening at the tower", "EARTHSHOT", "Earthpix");
            // Both posts get a media width of 800.
            first.media.get(0).width = second.media.get(0).width = 800;
        }
        Session.signIn(st(), ana);
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        tap(main.findViewById(R.id.itemLayout)); // the newest post, on top of the timeline
        ActivityController<MediaDetailPager> c = follow(MediaDetailPager.class);
        MediaDetailPager pager = c.get();
        View page = currentPage(pager);
        // The newest post, "Evening", opens first.
        assertEquals(ben.username, text(page, R.id.tv_username_md));
        assertEquals("Evening at the tower", text(page, R.id.tv_caption));
        assertEquals("0", text(page, R.id.tv_comment_md));
        for (int id : new int[]{R.id.ivWow, R.id.iv_menu_md, R.id.linearLayoutLike, R.id.linearLayoutdisLike})
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());

        page.findViewById(R.id.linearLayoutLike).performClick();
        // Each vote waits for the backend to record it before the displayed counts are checked.
        assertTrue(Launcher.idleUntil(() -> "LIKE".equals(second.votes.get(ana.id)), 5000));
        assertEquals("1", text(page, R.id.tv_like_md));
        page.findViewById(R.id.linearLayoutdisLike).performClick();
        assertTrue(Launcher.idleUntil(() -> "DISLIKE".equals(second.votes.get(ana.id)), 5000));
        // A dislike replaces the like: likes go back to 0 and dislikes rise to 1.
        assertEquals("0", text(page, R.id.tv_like_md));
        assertEquals("1", text(page, R.id.tv_dislike_md));
        // The author deletes the post meanwhile: the like is refused and the dislike is back, counts and all.
        synchronized (st()) { st().shares.remove(second.id); }
        page.findViewById(R.id.linearLayoutLike).performClick();
        assertTrue(Launcher.idleUntil(() -> "1".equals(text(page, R.id.tv_dislike_md)), 5000));
        assertEquals("0", text(page, R.id.tv_like_md));
        synchronized (st()) { st().shares.put(second.id, second); }

        // A left swipe moves to the next, older post.
        swipeLeft(pager);
        assertEquals("Morning at the tower", text(currentPage(pager), R.id.tv_caption));
        RuntimeEnvironment.setQualifiers("+land");
        // The new qualifier and the configuration change recreate the screen, and it must still
        // show the post swiped to.
        c.configurationChange();
        assertEquals("Morning at the tower", text(currentPage(pager), R.id.tv_caption));
    }

    @Test
    public void withAutoRotateTurningShowsThePostsOfThatOrientationWithTheirOwnMediaItems() {
        State.User ana = newUser("ana"), ben = newUser("ben");
        State.Share tall;
        synchronized (st()) {
            tall = st().addShare(ben, null, "Two tall photos", "EARTHSHOT", "Earthpix");
            State.Media second = new State.Media();
            second.url = tall.media.get(0).url;
            tall.media.add(second);
            // Both media items of this post are 900 tall.
            for (State.Media m : tall.media) m.height = 900;
            st().addShare(ben, null, "One square photo", "EARTHSHOT", "Earthpix");
        }
        Session.signIn(st(), ana);
        // The stored settings turn on auto orientation for the detail screen.
        PrefsStore.saveSettings("{\"MEDIADETAIL_AUTO_ORIENTATION\":\"true\"}", RuntimeEnvironment.getApplication());
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        tap(main.findViewById(R.id.itemLayout));
        ActivityController<MediaDetailPager> c = follow(MediaDetailPager.class);
        // The square post is newer, so it opens first.
        assertEquals("One square photo", text(currentPage(c.get()), R.id.tv_caption));
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        swipeLeft(c.get());
        View page = currentPage(c.get());
        assertEquals("Two tall photos", text(page, R.id.tv_caption));
        // the strip under the photo marks the second photo as the one shown
        RecyclerView strip = ((ShareMediaSelector) page.findViewById(R.id.shareMediaSelector)).getRecyclerView();
        // The first thumbnail has no border, while the second has one.
        assertEquals(0f, ((RoundedImageView) strip.getChildAt(0).findViewById(R.id.roundedImageView)).getBorderWidth(), 0);
        assertTrue(((RoundedImageView) strip.getChildAt(1).findViewById(R.id.roundedImageView)).getBorderWidth() > 0);
    }

    @Test
    public void theShotMenuListsWhoWowedThePost() {
        State.User ana = newUser("ana"), ben = newUser("ben"), cem = newUser("cem");
        synchronized (st()) {
            State.Share s = st().addShare(ben, null, "Wowed twice", "EARTHSHOT", "Earthpix");
            // Cem's wow id is larger by one, so it counts as the newer wow.
            s.wows.put(ana.id, 5_000_000L + s.id); // wow ids grow with time
            s.wows.put(cem.id, 5_000_001L + s.id);
            long now = System.currentTimeMillis(); // each wow keeps its own time, not the post's
            // 3 h and 5 min ago, which the list shows as "3h" and "5m".
            s.wowTimes.put(ana.id, now - 3 * 3600_000L);
            s.wowTimes.put(cem.id, now - 5 * 60_000L);
        }
        Session.signIn(st(), ana);
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        tap(main.findViewById(R.id.itemLayout));
        MediaDetailPager pager = follow(MediaDetailPager.class).get();
        currentPage(pager).findViewById(R.id.iv_menu_md).performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView wows = menu.findViewById(R.id.tv_show_wows);
        // The menu entry shows the count of wowers, 2.
        assertEquals(pager.getString(R.string.shotmenu_wows, "2"), wows.getText().toString());
        wows.performClick();
        WoWedUserListActivity list = follow(WoWedUserListActivity.class).get();
        assertTrue(Launcher.idleUntil(() -> texts(list).contains(cem.username) && texts(list).contains(ana.username), 5000));
        assertTrue(texts(list).indexOf(cem.username) < texts(list).indexOf(ana.username)); // the newest wow first
        assertTrue(texts(list).toString(), texts(list).containsAll(java.util.Arrays.asList("3h", "5m")));
    }

    @Test
    public void everyFifthSwipeInTheDetailShowsTheFullScreenPromotion() {
        State.User ben = newUser("ben");
        synchronized (st()) {
            String url = null;
            // Seven posts, so five swipes stay inside the list. The last post's media URL also
            // serves as the promotion's media.
            for (int i = 0; i < 7; i++) url = st().addShare(ben, null, "Post " + i, "EARTHSHOT", "Earthpix").media.get(0).url;
            st().promos.add(com.google.gson.JsonParser.parseString("{\"id\":77,\"promoText\":\"Join the Rivers challenge\",\"status\":\"ACTIVE\","
                    + "\"visibleMediaDetail\":true,\"action\":{\"type\":\"ACTIVE_CHALLENGES\",\"text\":\"Join\"},"
                    + "\"media\":{\"url\":\"" + url + "\",\"type\":\"PHOTO_SHOT\",\"width\":480,\"height\":480}}").getAsJsonObject());
        }
        Session.signIn(st(), newUser("ana"));
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        tap(main.findViewById(R.id.itemLayout));
        MediaDetailPager pager = follow(MediaDetailPager.class).get();
        // Four swipes start nothing, and the fifth starts the promotion screen.
        for (int i = 0; i < 4; i++) swipeLeft(pager);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        swipeLeft(pager);
        assertTrue(texts(follow(co.welmevia.ads.mediadetail.FullPromotionActivity.class).get()).contains("Join the Rivers challenge"));
    }

    @Test
    public void withDetailAdsOnTheSwipeAfterThePromotionsTurnShowsAnInterstitialAndThePagerGoesOn() {
        State.User ben = newUser("ben");
        synchronized (st()) {
            // Detail ads are on, and the cached config is cleared below so the flag is fetched
            // fresh.
            st().adsVisibleDetail = true;
            String url = null;
            for (int i = 0; i < 10; i++) url = st().addShare(ben, null, "Ad post " + i, "EARTHSHOT", "Earthpix").media.get(0).url;
            st().promos.add(com.google.gson.JsonParser.parseString("{\"id\":77,\"promoText\":\"Join the Rivers challenge\",\"status\":\"ACTIVE\","
                    + "\"visibleMediaDetail\":true,\"action\":{\"type\":\"ACTIVE_CHALLENGES\",\"text\":\"Join\"},"
                    + "\"media\":{\"url\":\"" + url + "\",\"type\":\"PHOTO_SHOT\",\"width\":480,\"height\":480}}").getAsJsonObject());
        }
        forgetAdsConfig();
        Session.signIn(st(), newUser("ana"));
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        tap(main.findViewById(R.id.itemLayout));
        MediaDetailPager pager = follow(MediaDetailPager.class).get();
        // The shadow's static count of shown interstitials. The test compares against the value
        // before it starts, so earlier tests don't matter.
        int before = stubs.host.ShadowInterstitialAd.shown;
        for (int i = 0; i < 5; i++) swipeLeft(pager);
        follow(co.welmevia.ads.mediadetail.FullPromotionActivity.class); // the first turn goes to the promotion
        for (int i = 0; i < 4; i++) swipeLeft(pager);
        // The first four swipes after the promotion show no ad; the fifth shows exactly one and
        // starts no screen.
        assertEquals(before, stubs.host.ShadowInterstitialAd.shown);
        swipeLeft(pager);
        assertEquals(before + 1, stubs.host.ShadowInterstitialAd.shown);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ViewPager vp = pager.findViewById(R.id.vp_media_detail);
        assertEquals(vp.getAdapter().getCount() - 1, vp.getCurrentItem()); // the last post of the page
        swipe(pager, 1); // the ad has closed: the pager still turns
        // With the ten posts newest first, index 9 is "Ad post 0", and one right swipe lands on
        // index 8, "Ad post 1".
        assertEquals(vp.getAdapter().getCount() - 2, vp.getCurrentItem());
        assertEquals("Ad post 1", text(currentPage(pager), R.id.tv_caption));
    }

    static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        Launcher.collectTexts(a.getWindow().getDecorView(), out);
        return out;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static View currentPage(MediaDetailPager pager) {
        ViewPager vp = pager.findViewById(R.id.vp_media_detail);
        // The pager's fragment list is indexed by the ViewPager's current item.
        return pager.fragments.get(vp.getCurrentItem()).getView();
    }

    /** A finger's tap on the view; the single tap is confirmed after the double-tap wait. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up are 50 ms apart at the view's centre and are dispatched to the view itself.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger's swipe from right to left across the screen. */
    static void swipeLeft(Activity a) { swipe(a, -1); }

    /** A finger's swipe across the screen, to the left (dir -1) or to the right (dir 1). */
    static void swipe(Activity a, int dir) {
        View root = a.getWindow().getDecorView();
        // All points lie on the screen's vertical middle.
        float w = root.getWidth(), y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // For dir -1 on a width of 1000, the finger goes down at 900 and moves in eight steps of
        // 100 to 100. It is lifted at 100. The 10 ms idles between moves give the gesture a
        // measurable speed.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * (0.5f - dir * 0.4f), y, 0));
        for (int i = 1; i <= 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            a.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, w * (0.5f - dir * 0.4f + dir * i * 0.1f), y, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, w * (0.5f + dir * 0.4f), y, 0));
        // the host draws no frames, so the pager's settling scroll is stepped here as frames would
        View pager = a.findViewById(R.id.vp_media_detail);
        // Sixty 16 ms steps, about 960 ms, with computeScroll each step so the pager settles on
        // its new page.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (pager != null) pager.computeScroll();
        }
    }

    /** The next screen the app started, brought up. */
    static <T extends Activity> ActivityController<T> follow(Class<T> c) {
        Intent[] next = new Intent[1];
        // Waits up to 10 s, consumes the intent and checks it is for c. The built screen is
        // recorded so closeAll can end it.
        assertTrue(Launcher.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(c.getName(), next[0].getComponent().getClassName());
        ActivityController<T> a = Robolectric.buildActivity(c, next[0]).setup();
        opened.add(a);
        Launcher.idleUntil(() -> false, 500);
        return a;
    }
}
