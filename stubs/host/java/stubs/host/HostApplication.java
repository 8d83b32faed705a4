// Host set-up: the device's side of the app's start under Robolectric. The backend runs before WAApplication.onCreate, which runs as written.
package stubs.host;

import co.welmevia.application.WAApplication;

public class HostApplication extends WAApplication {
    @Override
    public void onCreate() {
        Host.backend();
        DeviceCamera.install();
        // The manifest's process-lifecycle provider, created before the application as on a device.
        org.robolectric.Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, "co.welmevia.app.lifecycle-process");
        super.onCreate();
    }
}
