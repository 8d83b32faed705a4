/*
 * Holds a location whose coordinates may be absent. The boxed Doubles stay null after the
 * no-argument constructor, and Gson's default settings then omit "lat" and "lon".
 */
package app.model.geo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OptionalGeoPoint implements Serializable {

    @Expose
    @SerializedName("lat")
    private Double latitude;

    @Expose
    @SerializedName("lon")
    private Double longitude;

    public OptionalGeoPoint() {
    }

    public OptionalGeoPoint(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
