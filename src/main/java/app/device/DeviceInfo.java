/*
 * Describes the client device for sending as JSON. version is a primitive int, so it reads 0 until
 * setVersion is called, while deviceOs stays null until it is set.
 */
package app.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model3.DeviceType;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    @SerializedName("version")
    @Expose
    private int version;

    @SerializedName("deviceOS")
    @Expose
    private DeviceType deviceOs;

    public void setDeviceOs(DeviceType deviceOs) {
        this.deviceOs = deviceOs;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
