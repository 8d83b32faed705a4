// Host set-up: starts the app the way the launcher does (SplashActivity), follows each screen it opens, and lets the main looper and the backend's answers run.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.welmevia.app.SplashActivity;

public final class Launcher {
    private Launcher() {
    }

    /** Runs the main looper until the condition holds, letting background threads (network) answer; false on time-out. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    /** Launches SplashActivity and follows the activities it starts until one of the given class is up. */
    public static <T extends Activity> T launch(Intent launcherIntent, Class<T> until, long millis) {
        Activity current = Robolectric.buildActivity(SplashActivity.class, launcherIntent).setup().get();
        long end = System.currentTimeMillis() + millis;
        while (!until.isInstance(current)) {
            Intent[] next = new Intent[1];
            idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity()) != null, Math.max(0, end - System.currentTimeMillis()));
            if (next[0] == null) return null;
            try {
                Class<? extends Activity> c = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(c, next[0]).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        idleUntil(() -> false, 1500);
        return until.cast(current);
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}
