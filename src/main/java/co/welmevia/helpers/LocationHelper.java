package co.welmevia.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.util.PrefsStore;
import app.util.prefs.ConfigPrefs;
import co.welmevia.application.WAApplication;
import co.welmevia.firebase.RemoteConfigManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;

/**
 * Static location utilities that run on the application context. They reverse-geocode coordinates
 * into a short place label or into a saved state and country, build location request presets
 * lazily, check the GPS provider, and check location settings in a way that can prompt the user.
 * requestLocationSettings clears a stored "already asked" flag and then runs the settings check.
 * That check offers the system resolution dialog at most once until the flag is cleared again. The
 * two remote config values are read into static fields when the class loads.
 */
public class LocationHelper {

    /**
     * Built on first use by their getters and reused afterwards.
     */
    private static LocationRequest highAccuracyRequest;
    private static LocationRequest balancedPowerRequest;

    /**
     * Read from remote config once, at class initialization, and narrowed from long to int.
     */
    public static int locationCacheExpiry = (int) RemoteConfigManager
            .getRemoteConfig()
            .getLong(RemoteConfigManager.maxHorizontalAccuracy);

    public static int locationRetryInterval = (int) RemoteConfigManager
            .getRemoteConfig()
            .getLong(RemoteConfigManager.maxVerticalAccuracy);

    /**
     * Returns an empty string when the geocoder finds no address or throws IOException.
     */
    public static String getAddress(double lat, double lng) {

        Context ctx = WAApplication.getAppContext();
        String address = "";
        try {

            Geocoder geocoder = new Geocoder(ctx, AppUtils.getSystemLocale());
            // Asks for at most one result; only the first address is used.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                // The full address line is only logged; it is replaced below by the shorter label.
                address = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality();
                String subLocality = addresses.get(0).getSubLocality();
                String subAdminArea = addresses.get(0).getSubAdminArea();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName();

                timber.log.Timber.d("getAddress:  address" + address);
                timber.log.Timber.d("getAddress:  city" + city);
                timber.log.Timber.d("getAddress:  state" + state);
                timber.log.Timber.d("getAddress:  postalCode" + postalCode);
                timber.log.Timber.d("getAddress:  knownName" + knownName);
                // Example: sub-locality "Old Town" and sub-admin area "Central" give "Old Town,
                // Central". With both missing, the label falls back to city and country.
                address = ((subLocality != null) ? (subLocality + ", ") : "") + ((subAdminArea != null) ? (subAdminArea) : "");
                if (address.isEmpty()) address = city + ", " + country;

            }

        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
        return address;
    }

    /**
     * Every later call returns the same instance, so a change a caller makes to it affects all
     * later users.
     */
    public static LocationRequest getHighAccuracyRequest() {
        if (highAccuracyRequest == null) {
            highAccuracyRequest = LocationRequest.create();
            highAccuracyRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Set the update interval to 5 seconds
            highAccuracyRequest.setInterval(5000);

            // Set the fastest update interval to 1 second
            highAccuracyRequest.setFastestInterval(1000);
        }

        return highAccuracyRequest;

    }

    public static LocationRequest getBalancedPowerRequest() {
        if (balancedPowerRequest == null) {

            balancedPowerRequest = LocationRequest.create();

            // Set the priority to balance accuracy against power consumption
            balancedPowerRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            // Set the update interval to 20 seconds
            balancedPowerRequest.setInterval(20000);

            // Set the fastest update interval to 10 seconds
            balancedPowerRequest.setFastestInterval(10000);
        }
        return balancedPowerRequest;
    }

    /**
     * Reads the state and country value that updateLocation stores through PrefsStore.
     */
    public static String getSavedLocale() {
        return PrefsStore.getStateCountry(WAApplication.getAppInstance());
    }

    /**
     * Checks whether the GPS location provider is enabled on the device.
     * Returns false if the check fails.
     */
    public static boolean isGpsEnabled() {
        boolean enabled = false;

        try {
            // A null manager from getSystemService throws on the next line and is caught below,
            // leaving enabled false.
            LocationManager manager =
                    (LocationManager) WAApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            //noinspection ConstantConditions
            enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            timber.log.Timber.d(ex);
        }
        timber.log.Timber.i("GPSEnabled " + enabled);
        return enabled;
    }

    /**
     * Reports the mock flag kept in PrefsStore; it does not inspect any location itself.
     */
    public static boolean isLocationMocked() {
        return PrefsStore.isMock(WAApplication.getAppInstance());
    }

    /**
     * Stores the first result's admin area and country name. Nothing is saved when no address
     * comes back or any exception is thrown.
     */
    public static void updateLocation(double lat, double lng) {

        try {

            Geocoder geocoder = new Geocoder(WAApplication.getAppInstance(), AppUtils.getSystemLocale());
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                String address = addresses.get(0).getAddressLine(0);
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();

                timber.log.Timber.d("getAddress:  address" + address);
                timber.log.Timber.d("getAddress:  state" + state);
                timber.log.Timber.d("getAddress:  country" + country);
                PrefsStore.saveStateCountry(state, country, WAApplication.getAppInstance());

            }

        } catch (Exception e) {
            timber.log.Timber.e(e);
        }

    }
    /**
     * Checks whether device settings satisfy both presets together. Success needs no action. On
     * RESOLUTION_REQUIRED, the system dialog is shown unless ConfigPrefs says it was already
     * requested. Other status codes are ignored.
     */
    private static void checkLocationSettings2(final BaseActivity activity) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(getHighAccuracyRequest())
                .addLocationRequest(getBalancedPowerRequest());

        SettingsClient client = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the check failed; the response itself is
                    // not used.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                if (!ConfigPrefs.isLocationRequested(activity)) {
                                    // Any exception from this cast or from launching the dialog is
                                    // caught and ignored, so the flag is set only after a
                                    // successful launch.
                                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                                    // Show the dialog by calling startResolutionForResult(),
                                    // and check the result in onActivityResult().
                                    resolvable.startResolutionForResult(activity, PrefsStore.CODE_730);
                                    ConfigPrefs.setLocationRequested(activity);
                                }
                            } catch (Exception e) {
                                // Ignored.
                            }
                            break;
                    }
                }
            }
        });
    }
    /**
     * Clearing the flag first lets the resolution dialog appear again even if it was shown before.
     */
    public static void requestLocationSettings(final BaseActivity activity) {
        ConfigPrefs.clearLocationRequest(activity);
        checkLocationSettings2(activity);
    }
}
