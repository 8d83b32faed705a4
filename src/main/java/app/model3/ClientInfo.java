/*
 * Client description serialized as JSON, holding a fixed platform label and build numbers, the OS
 * release followed by its SDK level in parentheses, manufacturer and model joined by a space, and
 * an id from DeviceIdHelper, all fixed when an instance is created.
 */
package app.model3;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import app.util.DeviceIdHelper;

import java.io.Serializable;

public class ClientInfo implements Serializable {
    @SerializedName("platform")
    private String platform = "ANDROID";
    @SerializedName("versionName")
    private String versionName = "2.3";
    @SerializedName("versionCode")
    private int versionCode = 304;
    @SerializedName("osVersion")
    private String osVersion = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
    @SerializedName("deviceType")
    private String deviceType = Build.MANUFACTURER + " " + Build.MODEL;
    @SerializedName("deviceId")
    private String deviceId = DeviceIdHelper.getDeviceId();
}
