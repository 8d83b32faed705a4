/*
 * Request body pairing a DeviceType with a device token under keys deviceOS and deviceToken; both
 * values are fixed at construction because there are no setters.
 */
package app.model3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceRegistration implements Serializable {
    @Expose
    @SerializedName("deviceOS")
    private DeviceType deviceOS;
    @Expose
    @SerializedName("deviceToken")
    private String deviceToken;

    public DeviceRegistration(DeviceType deviceOS, String deviceToken) {
        this.deviceOS = deviceOS;
        this.deviceToken = deviceToken;
    }
}
