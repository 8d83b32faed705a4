/*
 * Outcome of requestPermissionsWithCallback: granted only when every requested permission was
 * granted.
 */
package app.ui.base;

public interface PermissionCallback {
    void onPermissionGranted();
    void onPermissionDenied();
}
