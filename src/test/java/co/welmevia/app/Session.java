package co.welmevia.app;

import app.model3.UserProfile;
import app.util.AppUtils;
import app.util.PrefsStore;

import co.welmevia.application.WAApplication;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.State;

/** A signed-in user for tests, stored the way AppActions.onLoginSuccess keeps a session (token and user). */
public final class Session {
    private Session() {
    }

    /** Call before Launcher.launch; returns the access token. Pair it with {@link #signOut()} in an @After. */
    public static String signIn(State state, State.User user) {
        String token;
        UserProfile profile;
        synchronized (state) {
            token = state.tokenFor(user);
            profile = AppUtils.createGson().fromJson(state.meJ(user), UserProfile.class);
        }
        PrefsStore.saveAccessToken(token, RuntimeEnvironment.getApplication());
        PrefsStore.saveUser(profile, RuntimeEnvironment.getApplication());
        WAApplication.setSessionId(token);
        WAApplication.setEnabledFlag(profile.isProfileCompleted());
        // A returning user: its current task was offered just now, so WelmeVia's resume offers none over the test's screens.
        app.util.prefs.ConfigPrefs.clearCurrentTaskExpiry(RuntimeEnvironment.getApplication());
        return token;
    }

    /** Drops the in-memory session and the app's sticky events, which outlive a test (static), so the next test starts as a guest. */
    public static void signOut() {
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        // A late network thread reloads the session from the stored token (AppActions.getCachedUserId): drop it too.
        PrefsStore.clearAccessToken(RuntimeEnvironment.getApplication());
        WAApplication.setSessionId(null);
        WAApplication.setEnabledFlag(null);
    }
}
