/*
 * The kinds of advertisement an item may carry, with NONE meaning no ad.
 */
package app.model;

public enum AdType {
    NONE, PROMOTION, FACEBOOK_ADS, ADMOB_NATIVE

}
