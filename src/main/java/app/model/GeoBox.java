/*
 * A rectangular map area given by its top-left and bottom-right corners, with an optional
 * coordinate that is settable and a method that returns the box's midpoint.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

import app.model2.GeoPoint;

import java.io.Serializable;

public class GeoBox implements Serializable {
    @Getter
    @Expose
    @SerializedName("bottomRight")
    private GeoPoint bottomRight;
    @Getter
    @Expose
    @SerializedName("topLeft")
    private GeoPoint topLeft;
    @Expose
    @SerializedName("coordinate")
    @Setter
    private GeoPoint coordinate;

    public GeoBox(GeoPoint topLeft, GeoPoint bottomRight)
    {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    /**
     * Each axis is averaged separately: corners (lat 10, lon 20) and (lat 0, lon 40) give the
     * center (5, 30). Both corners must be non-null.
     */
    public GeoPoint getCenter()
    {
        double lon = (topLeft.getLon() + bottomRight.getLon())/2d;
        double lat = (topLeft.getLat() + bottomRight.getLat())/2d;

        return new GeoPoint(lat, lon);
    }
}
