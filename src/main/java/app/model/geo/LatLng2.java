/*
 * Pairs a latitude and longitude under the JSON keys "lat" and "lon". This is the same shape
 * GeoPoint produces, so either type yields identical JSON.
 */
package app.model.geo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LatLng2 implements Serializable {

    @Expose
    @SerializedName("lat")
    private double latitude;

    @Expose
    @SerializedName("lon")
    private double longitude;

    public LatLng2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
