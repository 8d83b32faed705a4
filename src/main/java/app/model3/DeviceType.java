/*
 * Device platform values used by device registration and user profiles.
 */
package app.model3;

public enum DeviceType {
    IOS,
    ANDROID
}
