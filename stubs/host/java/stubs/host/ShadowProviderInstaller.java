// Host stand-in: Play services' security provider update; the JVM's providers are already current, so it succeeds.
package stubs.host;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {
    @Implementation
    protected static void installIfNeeded(Context context) {
    }
}
