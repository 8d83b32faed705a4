package co.welmevia.app;

import android.content.Context;

import app.model3.UserProfile;
import app.util.AppUtils;
import app.util.PrefsStore;

import co.welmevia.application.WAApplication;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.State;
import stubs.host.Host;

/** A signed-in user for tests, kept the way the app keeps a session after sign-in: the access token and the cached user. */
public final class Session {
    private static final AtomicInteger n = new AtomicInteger();

    private Session() {
    }

    /** A new backend user with a complete profile; the name gets a number so tests don't meet each other's data. */
    public static State.User newUser(String name) {
        State st = Host.backend().state();
        synchronized (st) {
            int i = n.incrementAndGet();
            State.User u = st.addUser("+1777" + String.format("%07d", i) + (System.nanoTime() % 10), name + i, name, "Test");
            u.email = u.username + "@example.org";
            u.birthday = "1990-01-01";
            return u;
        }
    }

    public static void signIn(State.User u) {
        String token;
        State st = Host.backend().state();
        synchronized (st) { token = st.tokenFor(u); }
        Context c = RuntimeEnvironment.getApplication();
        reset();
        PrefsStore.saveAccessToken(token, c);
        PrefsStore.saveUser(AppUtils.createGson().fromJson("{\"userid\":" + u.id + ",\"username\":\"" + u.username
                + "\",\"profileCompleted\":" + u.profileCompleted() + "}", UserProfile.class), c);
    }

    /** Forgets the in-memory session the app keeps across screens. */
    public static void reset() {
        WAApplication.setSessionId(null);
        WAApplication.setEnabledFlag(null);
    }
}
