/*
 * Gson-mapped coordinate pair read from "latitude" and "longitude", with no setters; both fields
 * are primitive doubles, so a missing key leaves 0.0.
 */
package app.geo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LatLng2 implements Serializable {

    @Expose
    @SerializedName("longitude")
    private double longitude;
    @Expose
    @SerializedName("latitude")
    private double latitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
