// Host stand-in for Google Play services' fused location on the device: its fixes are the ones of Robolectric's LocationManager (GPS, else network).
package stubs.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FusedLocationProviderClient.class)
public class DeviceLocation {
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private static LocationManager manager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        // The fused fix here is only the last known GPS fix, else the network one; Play services
        // would give its own fused location instead.
        Location l = manager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return Tasks.forResult(l != null ? l : manager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        LISTENERS.put(callback, listener);
        String provider = manager().isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Only the request's interval is used, with no minimum distance, and its priority and
        // other settings are ignored; a null looper means the main looper here, whereas Play
        // services would call back on the calling thread.
        manager().requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper != null ? looper : Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) manager().removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
