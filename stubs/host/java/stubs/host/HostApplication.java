// Host set-up: the device's side of the app's start under Robolectric. The backend runs before WAApplication.onCreate, which runs as written.
package stubs.host;

import co.welmevia.application.WAApplication;

import org.robolectric.util.ReflectionHelpers;

public class HostApplication extends WAApplication {
    @Override
    public void onCreate() {
        Host.backend();
        // Each test brings a new Application, as a new process would: the app's process-wide caches start empty.
        for (String cache : new String[]{"appContext", "sessionId", "enabledFlag", "sessionStore"})
            ReflectionHelpers.setStaticField(WAApplication.class, cache, null);
        DeviceCamera.install();
        // The manifest's process-lifecycle provider, created before the application as on a device; each test
        // is a fresh process, so the process lifecycle starts from zero.
        freshProcessLifecycle();
        org.robolectric.Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, "co.welmevia.app.lifecycle-process");
        super.onCreate();
        // A context cached above, while the earlier application was still WAApplication's instance.
        ReflectionHelpers.setStaticField(WAApplication.class, "appContext", null);
    }

    private static void freshProcessLifecycle() {
        Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ReflectionHelpers.setField(owner, "mRegistry", new androidx.lifecycle.LifecycleRegistry((androidx.lifecycle.LifecycleOwner) owner));
    }
}
