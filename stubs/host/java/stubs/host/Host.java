// Host set-up shared by the start and the tests: starts the replacement backend once and points the app's settings at it.
package stubs.host;

import java.security.SecureRandom;
import java.util.Base64;

import stubs.backend.Backend;

public final class Host {
    private static Backend backend;

    private Host() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            // The device's VM: Retrofit then delivers its callbacks on the main looper, as on a phone.
            System.setProperty("java.vm.name", "Dalvik");
            if (System.getProperty("welmevia.rqs.key") == null) {
                byte[] key = new byte[32];
                new SecureRandom().nextBytes(key);
                System.setProperty("welmevia.rqs.key", Base64.getEncoder().encodeToString(key));
            }
            backend = Backend.start();
            System.setProperty("welmevia.api.url", backend.url());
            System.setProperty("welmevia.storage.url", backend.url() + "storage/");
            System.setProperty("welmevia.s3.url", backend.url() + "s3");
            System.setProperty("welmevia.maps.url", backend.url());
            System.setProperty("welmevia.iploc.url", backend.url() + "iploc/");
        }
        return backend;
    }
}
