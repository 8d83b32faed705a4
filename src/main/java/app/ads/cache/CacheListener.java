/*
 * Callback a source fires when a load finishes or fails.
 */
package app.ads.cache;

public interface CacheListener {
    void onLoaded();
}
