/*
 * Holds process-wide state in static fields and runs the app's startup sequence when the process
 * is created. The static getters return null until onCreate assigns the application and analytics
 * instances. The session id, session store and enabled flag are filled in only through their
 * setters, by other code. onCreate initializes the date library, security provider, analytics,
 * logging, Firebase, ads, translations and the default font, then runs the app's own startup
 * actions. Last, it registers a process-wide lifecycle observer that logs background and
 * foreground moves, stopping the location service or checking saved shots.
 */
package co.welmevia.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import co.welmevia.app.R;
import co.welmevia.firebase.RemoteConfigManager;
import co.welmevia.service.location.LocationService;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vanniktech.emoji.EmojiManager;

import app.actions.AppActions;
import app.actions.AppUpgrader;
import app.actions.EventLogger;
import app.actions.JoinPresenter;
import app.actions.SavedShotsChecker;
import app.actions.ShotHelper;
import app.storage.StorageConfig;
import app.locale.TranslationLoader;
import app.util.BuildMode;
import app.util.CrashReporter;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class WAApplication extends Application {

    private static FirebaseAnalytics analytics;
    private static String sessionId;
    private static Application application;
    private static Context appContext;
    private static StorageConfig sessionStore;
    /**
     * Boxed, so it reads null until setEnabledFlag is called.
     */
    private static Boolean enabledFlag;


    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static String getSessionId() {
        return sessionId;
    }


    public static Application getAppInstance() {
        return application;
    }

    /**
     * Returns app context
     *
     * @return Context
     */
    public static Context getAppContext() {
        // Before onCreate assigns the application instance this returns null. After that, the
        // application context is fetched once and cached in appContext.
        if(getAppInstance() != null){
            if(appContext == null){
                appContext = getAppInstance().getApplicationContext();
            }

            return appContext;
        }

        return null;
    }

    public static StorageConfig getSessionStore() {
        return sessionStore;
    }

    public static Boolean getEnabledFlag() {
        return enabledFlag;
    }

    public static void setSessionId(String sessionId) {
        WAApplication.sessionId = sessionId;
    }

    public static void setEnabledFlag(Boolean enabledFlag) {
        WAApplication.enabledFlag = enabledFlag;
    }

    public static void setSessionStore(StorageConfig sessionStore) {
        WAApplication.sessionStore = sessionStore;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, which precedes onCreate, so classes in secondary dex files
        // can be loaded by all of the startup code below.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.jakewharton.threetenabp.AndroidThreeTen.init(this);
        // A failure to update the provider is only logged, and startup carries on.
        try {
            // Updates the security provider through Google Play services
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
        // From here on getAppInstance and getAppContext return non-null values; anything called
        // earlier in this method still sees null.
        application = this;

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setUserProperty("variant", "release");

        // Release builds plant CrashReportingTree, which forwards to CrashReporter; other builds
        // plant Timber's DebugTree.
        if (!BuildMode.isRelease()) {
            timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        } else {
            timber.log.Timber.plant(new CrashReportingTree());
        }

        FirebaseApp.initializeApp(this);
        AudienceNetworkAds.initialize(this);

        // The instance is not stored; the constructor is called for its effects.
        new TranslationLoader(this);

        // Every view inflated through ViewPump gets the regular Open Sans font path from resources
        // by default, unless the view sets the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getString(R.string.font_opensans_regular))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        JoinPresenter.checkDeviceEligibility();

        RemoteConfigManager.initRemoteConfig();
        AppUpgrader.runUpgrades();
        AppActions.updateDisplayScale();

        AppActions.trackIfEnabled();
        AppActions.trackIfAllowed();
        AppActions.initTracker();

        ShotHelper.resetShotCodes();

        // ProcessLifecycleOwner reports on the whole process, so the listener sees ON_START when
        // the first activity starts and ON_STOP after the last one stops, not each activity's
        // changes.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
        EmojiManager.install(new com.vanniktech.emoji.google.GoogleEmojiProvider());
    }

    /**
     * Verbose and debug entries are dropped. Entries without a throwable go to log2 with their
     * priority. With a throwable, ERROR goes to logException and WARN goes to logThrowable, while
     * INFO or ASSERT entries that carry a throwable are not reported at all.
     */
    private static class CrashReportingTree extends timber.log.Timber.Tree {

        @Override protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) return;

            if (t == null) {
                CrashReporter.log2(priority, tag, message);
            } else if (priority == Log.ERROR) {
                CrashReporter.logException(t);
            } else if (priority == Log.WARN) {
                CrashReporter.logThrowable(t);
            }
        }
    }

    /**
     * This class is used for applications general background/foreground states.
     */
    public class AppLifecycleListener implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onAppDidEnterBackground() {
            EventLogger.logEvent("GoesToBackground");
            LocationService.stopLocationService();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onAppDidEnterForeground() {
            EventLogger.logEvent("ComesFromBackground");
            SavedShotsChecker.checkSavedShots();
        }
    }
}
