/*
 * Common contract through which AdController checks, shows and releases each kind of ad.
 */
package co.welmevia.ads.mediadetail;

public interface AdSource {

    enum AdType {
        PROMOTION,
        INTERSTITIAL,
        REWARDED
    }

    boolean isEnabled();

    void release();

    void show();

    boolean isLoaded();

    long getFrequency();
}
