/*
 * Wraps the fused location client for a single listener. setAccuracy stores the priority and
 * starts updates with the matching request, and each update result is passed to onLocationUpdate
 * one location at a time. requestLastLocation fetches the cached fix once for onLastLocation. Both
 * request paths do nothing without location permission. Because requestUpdates removes the shared
 * callback before registering again, switching accuracy replaces the old subscription instead of
 * adding a second one.
 */
package co.welmevia.service.location;

import android.content.Context;
import android.location.Location;

import co.welmevia.helpers.LocationHelper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import app.util.PermissionUtils;

public class LocationProvider {

    enum Priority
    {
        HIGH_ACCURACY,
        BALANCED_ACCURACY
    }

    public interface Listener
    {
        void onLocationUpdate(Location location);
        void onLastLocation(Location location);
    }

    private Context context;
    private Priority mode;
    private FusedLocationProviderClient fusedClient;
    private Listener listener;

    /**
     * A single callback instance is shared, so stopUpdates unregisters exactly what requestUpdates
     * registered.
     */
    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            if (locationResult == null || listener == null) {
                return;
            }

            for (Location location : locationResult.getLocations()) {
                listener.onLocationUpdate(location);
            }
        }
    };

    public LocationProvider(Context context, Listener listener) {
        this.context = context;
        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
        // Defaults to balanced, but no updates start until setAccuracy is called.
        this.mode = Priority.BALANCED_ACCURACY;
        this.listener = listener;
    }

    private void requestUpdates(LocationRequest locationRequest) {
        if (PermissionUtils.hasLocationPermission()) {
            stopUpdates();
            timber.log.Timber.d("Location Request Priority : " + locationRequest.getPriority());
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    public void requestLastLocation(){
        if (PermissionUtils.hasLocationPermission()) {
            fusedClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // getLastLocation can succeed with a null result when no fix is
                            // cached, so nulls are dropped here.
                            if (location != null && listener != null){
                                listener.onLastLocation(location);
                            }
                        }
                    });
        }
    }

    public void setAccuracy(Priority mode){
        this.mode = mode;
        // A null mode is stored but starts no updates.
        if (mode == Priority.HIGH_ACCURACY) {
            requestUpdates(LocationHelper.getHighAccuracyRequest());
        }
        else if (mode == Priority.BALANCED_ACCURACY) {
            requestUpdates(LocationHelper.getBalancedPowerRequest());
        }
    }

    public void stopUpdates(){
        fusedClient.removeLocationUpdates(locationCallback);
    }

}
