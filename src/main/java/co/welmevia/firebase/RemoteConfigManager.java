/*
 * Holds Firebase Remote Config parameter names as static strings and a single shared
 * FirebaseRemoteConfig instance. initRemoteConfig must be called first: it gets the instance,
 * applies settings, registers the defaults from the remote_config_defaults XML and starts a fetch;
 * until then getRemoteConfig returns null. Fetched values are activated only after a successful
 * fetch, so reads before that return the defaults or the values activated earlier.
 */
package co.welmevia.firebase;

import co.welmevia.app.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManager {
    /**
     * Parameter names passed to the Remote Config getters; a parameter the server does not send
     * falls back to the defaults XML.
     */
    public static String facebookAdsOn = "facebook_ads_on";
    public static String admobNativeOn = "admob_native_on";

    public static String timelineAdStepSize = "timeline_ad_step_size";
    public static String timelinePromotionStepSize = "timeline_promotion_step_size";
    public static String facebookAdsInterval = "facebook_ads_interval";
    public static String admobNativeInterval = "admob_native_interval";

    public static String mediadetailAdStepSize = "mediadetail_ad_step_size";
    public static String mediadetailPromotionStepSize = "mediadetail_promotion_step_size";

    public static String challengeSliderAdStepSize = "challengeSlider_ad_step_size";
    public static String challengeSliderPromotionStepSize = "challengeSlider_promotion_step_size";

    public static String attestationKey = "attestation_key";
    public static String placesKey = "places_key";
    public static String maxHorizontalAccuracy = "max_horizontal_accuracy";
    public static String maxVerticalAccuracy = "max_vertical_accuracy";

    public static String mapLifeshotMaxZoomThreshold = "map_lifeshot_max_zoom_treshold";

    private static FirebaseRemoteConfig remoteConfig = null;

    /**
     * Must run after initRemoteConfig, since it uses the shared instance.
     */
    public static void fetchRemoteConfig(){
        // 3600 is the cache expiration in seconds: within an hour of the last successful fetch,
        // cached values are returned instead of a network request.
        remoteConfig.fetch(3600).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // A failed fetch leaves the active values as they were.
                if (task.isSuccessful()) {
                    remoteConfig.activate();
                }
            }
        });
    }

    public static FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public static void initRemoteConfig () {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // An empty builder keeps the library's default settings.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        // These asynchronous calls are not awaited, so the fetch below can start before settings
        // and defaults are applied.
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        fetchRemoteConfig();
    }
}
