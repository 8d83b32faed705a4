package co.welmevia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.host.Launcher;

/** What the tests do on screen: find, tap and follow to the next screen. */
final class TestScreens {
    private TestScreens() {
    }

    static void idle(long ms) {
        Launcher.idleUntil(() -> false, ms);
    }

    static List<String> texts(View v) {
        List<String> t = new ArrayList<>();
        Launcher.collectTexts(v, t);
        return t;
    }

    static boolean shows(View v, String text, long ms) {
        return Launcher.idleUntil(() -> texts(v).contains(text), ms);
    }

    /** The first visible text view under root showing exactly this text. */
    static View text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = text(((ViewGroup) root).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The nearest ancestor of v (or v) that holds the given id. */
    static View around(View v, int id) {
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    static <T extends Fragment> T frag(FragmentActivity a, Class<T> c) {
        return frag(a.getSupportFragmentManager(), c);
    }

    private static <T extends Fragment> T frag(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
            T t = frag(f.getChildFragmentManager(), c);
            if (t != null) return t;
        }
        return null;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the next activity of class c that the app starts within 10 s, passing over other screens it started. */
    static <T extends Activity> ActivityController<T> started(Class<T> c) {
        Intent[] found = new Intent[1];
        if (!Launcher.idleUntil(() -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (c.getName().equals(i.getComponent().getClassName())) { found[0] = i; return true; }
            }
            return false;
        }, 10000)) throw new AssertionError("no " + c.getSimpleName());
        return Robolectric.buildActivity(c, found[0]).setup();
    }

    /** Opens the screen the app just started, as the system would. */
    static <T extends Activity> T follow(Class<T> c) {
        Intent next = nextStarted();
        if (next == null || !c.getName().equals(next.getComponent().getClassName())) throw new AssertionError("not started: " + c + ", got " + next);
        T a = Robolectric.buildActivity(c, next).setup().get();
        idle(1500);
        return a;
    }

    /** A finger tap (down and up), then the double-tap timeout passes. */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
