// Host set-up: the device's side of the app's start under Robolectric. The backend runs before WAApplication.onCreate, which runs as written.
package stubs.host;

import co.welmevia.application.WAApplication;

public class HostApplication extends WAApplication {
    @Override
    public void onCreate() {
        Host.backend();
        // One application per process on a device: statics a test run's earlier application left behind are cleared.
        for (String f : new String[]{"appContext", "sessionId", "enabledFlag"}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(WAApplication.class, f, null);
        }
        DeviceCamera.install();
        // The manifest's process-lifecycle provider, created before the application as on a device.
        org.robolectric.Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, "co.welmevia.app.lifecycle-process");
        super.onCreate();
        // A context cached above, while the earlier application was still WAApplication's instance.
        org.robolectric.util.ReflectionHelpers.setStaticField(WAApplication.class, "appContext", null);
    }
}
