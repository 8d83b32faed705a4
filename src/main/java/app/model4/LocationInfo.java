/*
 * Request element pairing a GeoPoint with GpsDetails; both are settable but neither has a getter
 * here.
 */
package app.model4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.GeoPoint;
import app.model2.GpsDetails;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    @Expose
    @SerializedName("coordinate")
    private GeoPoint coordinate;

    @Expose
    @SerializedName("gpsDetails")
    private GpsDetails gpsDetails;

    /**
     * The GeoPoint imported here comes from app.model2, not the notification package's class of
     * the same name.
     */
    public void setCoordinate(GeoPoint coordinate) {

        this.coordinate = coordinate;
    }

    public void setGpsDetails(GpsDetails gpsDetails) {



        this.gpsDetails = gpsDetails;
    }
}
