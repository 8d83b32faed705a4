/*
 * Checks and requests the runtime permissions needed for contacts, location, camera and media
 * capture. Below API level M, every check returns true and every request does nothing, since
 * permissions there are granted at install time. Each check uses the application context through
 * ContextCompat and returns true only when every permission in its group is granted. Requests go
 * through the given activity, and its permission result handler receives the request code.
 */
package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import co.welmevia.application.WAApplication;

import app.ui.base.Navigator;
import app.ui.base.PermissionCallback;

public class PermissionUtils {

    public static boolean hasContactsPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (
                androidx.core.content.ContextCompat.checkSelfPermission(WAApplication.getAppInstance(),
                        android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Fine and coarse location must both be granted; either one alone gives false.
     */
    public static boolean hasLocationPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (
                androidx.core.content.ContextCompat.checkSelfPermission(WAApplication.getAppContext(),
                        android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(WAApplication.getAppContext(),
                                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Camera access also requires external storage write, the same pair that
     * requestCameraPermissions asks for.
     */
    public static boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (
                androidx.core.content.ContextCompat.checkSelfPermission(WAApplication.getAppInstance(),
                        android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(WAApplication.getAppInstance(),
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Covers the camera and location checks plus audio recording; all five must be granted.
     */
    public static boolean hasMediaPermissions() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (
                androidx.core.content.ContextCompat.checkSelfPermission(WAApplication.getAppInstance(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(WAApplication.getAppInstance(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(WAApplication.getAppInstance(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(WAApplication.getAppInstance(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(WAApplication.getAppInstance(), android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

        );
    }

    /**
     * Goes through Navigator.requestPermissionsWithCallback, so the result goes to the callback,
     * not to a request code; below M the callback is not invoked.
     */
    public static void requestContactsPermission(Navigator activity, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] requestPermissions = new String[]{android.Manifest.permission.READ_CONTACTS};
            activity.requestPermissionsWithCallback(requestPermissions, callback);
        }
    }

    /**
     * The result reaches the activity's onRequestPermissionsResult with request code 65.
     */
    public static void requestLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }, 65);
    }

    /**
     * Uses request code 66, the same code as requestAllPermissions, so a result handler cannot
     * tell these two requests apart by code.
     */
    public static void requestCameraPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA
            }, 66);
    }

    /**
     * Asks for all five permissions that hasMediaPermissions checks; the user may grant only some
     * of them, so callers should check again before relying on any.
     */
    public static void requestAllPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO
            }, 66);
    }
}
