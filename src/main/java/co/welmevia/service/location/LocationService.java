/*
 * Runs fused location tracking as a started service and records each fix into preferences,
 * analytics and a local broadcast. Callers use the static start methods, which set a shared mode
 * and start the service; on Android O and later the start waits until the process is in the
 * foreground. onStartCommand reads the mode from the intent, asks for the last known fix when the
 * mode is balanced, and then switches the provider's accuracy. Every fix, live or last-known, goes
 * through handleLocation, but only live updates are broadcast.
 */
package co.welmevia.service.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import co.welmevia.analytics.Analytics;
import co.welmevia.app.WelmeVia;
import co.welmevia.application.WAApplication;
import co.welmevia.helpers.LocationHelper;

import app.actions.EventLogger;
import app.model2.GpsDetails;
import app.util.DateUtils2;
import app.util.PrefsStore;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service implements LifecycleObserver {

    private LocationProvider locationProvider;
    private boolean firstFix = true;

    private LocationProvider.Priority mode;

    private static String modeExtra = "LOCATION_MODE";
    /**
     * This flag is static, and onStartCommand clears it, so the mock-location event is logged at
     * most once per start command.
     */
    private static boolean mockWarningShown;

    /**
     * createIntent reads this static mode, so the start methods set it before calling
     * startServiceSafely; a deferred start uses whichever mode was set last.
     */
    private static LocationProvider.Priority locationMode;
    // starts the service once the app comes to the foreground, then unregisters itself
    private static LifecycleObserver foregroundObserver = new LifecycleEventObserver(){
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if(event.equals(Lifecycle.Event.ON_START)){
                LocationService.startServiceSafely();
                // Removing itself stops the service from being started again on every later return
                // to the foreground.
                ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
            }
        }
    };

    private static void initSettings(){
        PrefsStore.clearGpsDetails(WAApplication.getAppInstance());
        PrefsStore.clearLocation(WAApplication.getAppInstance());
        PrefsStore.clearGpsTime(WAApplication.getAppInstance());
        PrefsStore.clearGpsElapseTime(WAApplication.getAppInstance());
        PrefsStore.disableMock(WAApplication.getAppInstance());
    }

    private static Intent createIntent(){
        Intent service = new Intent(WAApplication.getAppInstance(), LocationService.class);
        service.putExtra(modeExtra, locationMode);
        return service;
    }

    private LocationProvider.Listener listener = new LocationProvider.Listener() {
        @Override
        public  void onLocationUpdate(Location location) {
            handleLocation(location);
            broadcastLocation(getApplicationContext(), location);
        }

        @Override
        public void onLastLocation(Location location) {
            handleLocation(location);
        }
    };

    private void handleLocation(Location location){
        timber.log.Timber.d( location.getLatitude() + " " + location.getLongitude());
        boolean isMock = location.isFromMockProvider();
        timber.log.Timber.d("isMock Location :" + isMock);
        PrefsStore.setMock(isMock, getApplicationContext());
        if (isMock && !mockWarningShown) {
            EventLogger.logEvent("MLti4rf");
            mockWarningShown = true;
        }
        // Computed before saveLocation below, because it checks whether a location was stored
        // before this one; only in balanced mode does the first saved fix post the sticky trigger
        // event at the end.
        boolean isFirstLocation = mode == LocationProvider.Priority.BALANCED_ACCURACY && PrefsStore.getLocation(getApplicationContext()) == null;
        PrefsStore.saveLocation(location.getLatitude(), location.getLongitude(), getApplicationContext());
        // The locale update runs on the first fix of this service instance, and again whenever no
        // saved locale exists.
        if (firstFix || LocationHelper.getSavedLocale().isEmpty()) {
            firstFix = false;
            LocationHelper.updateLocation(location.getLatitude(), location.getLongitude());
        }
        // Both times are stored in seconds: getTime is epoch milliseconds and
        // getElapsedRealtimeNanos is nanoseconds since boot. For example, 1,500,000,000 ns becomes
        // 1 s, because TimeUnit truncates.
        PrefsStore.saveGpsTime(TimeUnit.SECONDS.convert(location.getTime(), TimeUnit.MILLISECONDS), getApplicationContext());
        PrefsStore.saveGpsElapseTime(TimeUnit.SECONDS.convert(location.getElapsedRealtimeNanos(), TimeUnit.NANOSECONDS), getApplicationContext() );
        GpsDetails gpsDetails = new GpsDetails();
        timber.log.Timber.d("GPS Time " + location.getTime());
        timber.log.Timber.d("Current Time " + System.currentTimeMillis());

        gpsDetails.setGpsTime(DateUtils2.fromMillis(location.getTime()));

        if (location.hasAccuracy()) {
            gpsDetails.setHorizontalAccuracy(location.getAccuracy());
            timber.log.Timber.d("Accuracy " + location.getAccuracy());
        }
        if (location.hasSpeed()) {
            // Converting the float to double through its string form keeps the digits as printed,
            // so 1.1f becomes 1.1 rather than 1.100000023841858.
            gpsDetails.setSpeed(Double.parseDouble("" + location.getSpeed()));
            timber.log.Timber.d("Speed " + location.getSpeed());
        }
        if (location.hasBearing()){
            gpsDetails.setCourse(Double.parseDouble("" + location.getBearing()));
            timber.log.Timber.d("Bearing " + location.getBearing());
        }

        PrefsStore.saveGpsDetails(gpsDetails, getApplicationContext());

        // Analytics always gets accuracy, speed and bearing, even when the has checks above are
        // false; in that case the Location getters return 0.
        Analytics.location(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getSpeed(), location.getBearing(), location.getTime());

        if (isFirstLocation){
            EventBus.getDefault().postSticky(new WelmeVia.TriggerTaskEvent());
        }
    }

    private static void broadcastLocation(Context context, Location location){
        Intent extIntent = new Intent(PrefsStore.LOCATION_UPDATE_ACTION);
        extIntent.putExtra(PrefsStore.LOCATION_UPDATE_EXTRA, location);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(extIntent);
    }

    public static void startBalancedAccuracy () {
        locationMode = LocationProvider.Priority.BALANCED_ACCURACY;
        startServiceSafely();
    }

    public static void startHighAccuracy () {
        // A high-accuracy start first clears the stored location, GPS details, GPS times and mock
        // flag; a balanced start keeps them.
        initSettings();
        locationMode = LocationProvider.Priority.HIGH_ACCURACY;
        startServiceSafely();
    }

    private static void startServiceSafely(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, a background app cannot start a service this way, so when the app is
            // not at least started the start waits for ON_START through foregroundObserver.
            if(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
                try {
                    WAApplication.getAppInstance().startService(createIntent());
                }catch (Exception e){
                    timber.log.Timber.e(e);
                }
            }
            else{
                ProcessLifecycleOwner.get().getLifecycle().addObserver(foregroundObserver);
            }
        }
        else{
            WAApplication.getAppInstance().startService(createIntent());
        }
    }

    public static void stopLocationService(){
        Intent serviceIntent = new Intent(WAApplication.getAppInstance(), LocationService.class);
        WAApplication.getAppInstance().stopService(serviceIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        locationProvider =  new LocationProvider(this, listener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        locationProvider.stopUpdates();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //ask the OS to restart the service, and deliver the same intent
        mockWarningShown = false;
        // The mode comes from the extra written by createIntent, so a redelivered intent restores
        // the same mode.
        mode = (LocationProvider.Priority)intent.getSerializableExtra(modeExtra);
        if (mode == LocationProvider.Priority.BALANCED_ACCURACY){
            // Only a balanced start asks for the cached fix first; both that fix and live updates
            // go through handleLocation.
            locationProvider.requestLastLocation();
        }
        locationProvider.setAccuracy(mode);

        return START_REDELIVER_INTENT;
    }
}
