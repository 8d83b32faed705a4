/*
 * Drives the tasks tab and the offer of the current task for a fresh user created in the shared
 * backend state before each test. Each test signs that user in and launches WelmeVia. Task status,
 * progress and coins are read straight from the backend's State objects under its lock, polled
 * with Launcher.idleUntil because the app's calls finish later. The offer timing rests on the long
 * "currenttaskexpire" in "wa_config_prefs": start removes it so the first launch offers the task,
 * and comeBackAfter moves it back to act out time away.
 */
package co.welmevia.app;

import static co.welmevia.app.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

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
public class TasksTest {
    /**
     * The same State object is shared with the backend; this class locks on it whenever it adds
     * users or reads tasks.
     */
    private final State st = Host.backend().state();
    private State.User me;
    private WelmeVia main;

    @Before
    public void start() {
        synchronized (st) {
            // The nanoTime tails make the phone number and username differ from users added by
            // earlier tests in the same state. The phone takes up to seven digits and the username
            // up to five.
            me = st.addUser("+1558" + System.nanoTime() % 10_000_000L, "t" + System.nanoTime() % 100000, "Tess", "Ng");
        }
        Session.signIn(st, me);
        // A first start: no current task offered yet.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("wa_config_prefs", android.content.Context.MODE_PRIVATE).edit().remove("currenttaskexpire").apply();
        main = Launcher.launch(null, WelmeVia.class, 30000);
    }

    @After
    public void out() {
        Session.signOut();
    }

    private State.Task task(String name) {
        synchronized (st) {
            // Names are matched exactly among this user's tasks only; get() fails the test with
            // NoSuchElementException when no such task exists.
            return st.tasks.values().stream().filter(t -> t.userId == me.id && t.name.equals(name)).findFirst().get();
        }
    }

    private View tasksTab() {
        main.findViewById(R.id.iv_task).performClick();
        View list = frag(main, UserTaskFragment.class).getView();
        // A known task title showing within 5 s is taken as the sign that the list has loaded.
        assertTrue(shows(list, "Take your first shot", 5000));
        return list;
    }

    /** Taps a task twice (open, then act) and takes the button of the task's window. */
    private void runTask(View list, String name) {
        // The row is reached by climbing from the title's text view to the nearest ancestor that
        // holds userTaskLayout.
        View row = around(text(list, name), R.id.userTaskLayout);
        row.performClick();
        row.performClick();
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Checking the window for the task name confirms that the taps opened this task and not
        // another dialog.
        assertTrue(texts(window).contains(name));
        text(window, "Go").performClick();
        // Gives the Go action a second of looper time to send its call.
        idle(1000);
    }

    private static void swipeRight(RecyclerView rv, View row) {
        long t = SystemClock.uptimeMillis();
        // The gesture runs across the vertical middle of the row, in RecyclerView coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Ten moves 10 ms apart step across the list. On a width of 1080, x goes 113, 221, …,
        // 1085.
        for (int i = 1; i <= 10; i++) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + i * rv.getWidth() / 10f, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, rv.getWidth(), y, 0));
        // One second of main-looper time lets the swipe settle and its confirm dialog open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theTasksTabListsTasksWithTheirCoinsAndATaskButtonPaysItsPrize() {
        View list = tasksTab();
        assertTrue(texts(list).toString(), texts(list).containsAll(java.util.Arrays.asList("Watch 3 videos", "0/3", "How wows work", "0/2")));
        // me is the backend's own user object, so me.coins shows the prize as soon as the backend
        // pays it.
        double coins = me.coins;
        runTask(list, "How wows work");
        assertTrue(Launcher.idleUntil(() -> "COMPLETED".equals(task("How wows work").status), 5000));
        // This task pays 2 coins; the delta absorbs double rounding.
        assertEquals(coins + 2, me.coins, 0.001);
    }

    @Test
    public void swipingATaskAwayDeletesItAfterConfirming() {
        View list = tasksTab();
        RecyclerView rv = list.findViewById(R.id.recyclerViewNotificationsTask);
        swipeRight(rv, around(text(list, "Follow a place"), R.id.userTaskLayout));
        // Confirms with the app's localized yes label.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.yes)).performClick();
        assertTrue(Launcher.idleUntil(() -> "DELETED".equals(task("Follow a place").status), 5000));
        assertFalse(texts(list).contains("Follow a place"));
    }

    @Test
    public void theStartOffersTheCurrentTaskAndTheLockedCameraTheFirstShotTask() {
        // Four seconds of looper time are run first, as comeBackAfter does, before waiting for the
        // offer dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(Launcher.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Take your first shot"), 5000));
        // Dismissing and resetting ensures the next wait sees only the dialog opened by the camera
        // tab.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        main.findViewById(R.id.iv_media).performClick();
        assertTrue(Launcher.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Take your first shot"), 5000));
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Go").performClick();
        idle(500);
        // nextStarted takes the next intent from the queue of started activities, so the camera
        // screen must be the first one started.
        assertEquals(CameraShotActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static boolean offered() {
        // isShowing matters because comeBackAfter dismisses the last dialog; a dismissed offer
        // must not count as a new one.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Take your first shot");
    }

    /** The user leaves the app and comes back after the given time (the app reads the wall clock: the time is taken off its last check's stamp). */
    private void comeBackAfter(Duration away) {
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        android.content.SharedPreferences config = main.getSharedPreferences("wa_config_prefs", android.content.Context.MODE_PRIVATE);
        // The stamp is moved back by the time away, starting from 0 if it is absent. Calls add up:
        // 14 minutes and then 2 leave it 16 minutes earlier than after the start.
        config.edit().putLong("currenttaskexpire", config.getLong("currenttaskexpire", 0) - away.toMillis()).apply();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the resume's check waits 3 s
    }

    @Test
    public void theCurrentTaskIsOfferedAgainOnResumeOnlyAfterAQuarterOfAnHour() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(Launcher.idleUntil(TasksTest::offered, 5000));
        comeBackAfter(Duration.ofMinutes(14));
        // After 14 minutes away, two seconds pass with no offer.
        assertFalse(Launcher.idleUntil(TasksTest::offered, 2000));
        comeBackAfter(Duration.ofMinutes(2));
        // The second call brings the total to 16 minutes, past the quarter hour, so the offer must
        // come back.
        assertTrue(Launcher.idleUntil(TasksTest::offered, 5000));
    }

    @Test
    public void watchedRewardedVideosCountTowardTheVideoTaskUntilItPays() {
        View list = tasksTab();
        double coins = me.coins;
        runTask(list, "Watch 3 videos");
        // follow builds the RewardedAdsActivity that Go started; it finishing marks the end of the
        // videos.
        RewardedAdsActivity ads = follow(RewardedAdsActivity.class);
        assertTrue(Launcher.idleUntil(ads::isFinishing, 5000));
        assertTrue(Launcher.idleUntil(() -> "COMPLETED".equals(task("Watch 3 videos").status), 5000));
        // Progress stops at 3 of 3 and the task pays 3 coins.
        assertEquals(3, task("Watch 3 videos").progress);
        assertEquals(coins + 3, me.coins, 0.001);
        // Leaving for Home and coming back makes the tasks tab show the new progress.
        main.findViewById(R.id.iv_home).performClick();
        assertTrue(shows(tasksTab(), "3/3", 5000));
    }
}
