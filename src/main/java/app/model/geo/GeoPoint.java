/*
 * Holds a latitude and longitude written to JSON as "lat" and "lon". Both are primitive doubles
 * set by the only constructor, so every point carries both keys.
 */
package app.model.geo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeoPoint implements Serializable {

    @Expose
    @SerializedName("lat")
    private double latitude;

    @Expose
    @SerializedName("lon")
    private double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
