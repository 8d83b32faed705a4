/*
 * Names the kinds of ad source, used as keys in AdCache.
 */
package app.ads.cache;

public enum AdType {
    NONE, PROMOTION_TIMELINE, PROMOTION_DETAIL, FACEBOOK_ADS, ADMOB_NATIVE
}
