// Host set-up: the device's side of the app's start under Robolectric. The backend runs before WAApplication.onCreate, which runs as written.
package stubs.host;

import co.welmevia.application.WAApplication;

public class HostApplication extends WAApplication {
    @Override
    public void onCreate() {
        Host.backend();
        super.onCreate();
    }
}
