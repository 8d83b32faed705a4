/*
 * Describes a map rectangle by its top-left and bottom-right corners. The corners use LatLng2 and
 * GeoPoint, which serialize alike, so both appear as {"lat":..,"lon":..}.
 */
package app.model.geo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MapBounds implements Serializable {

    @Expose
    @SerializedName("topLeft")
    private LatLng2 topLeft;

    @Expose
    @SerializedName("bottomRight")
    private GeoPoint bottomRight;

    public void setBottomRight(GeoPoint bottomRight) {
        this.bottomRight = bottomRight;
    }

    public void setTopLeft(LatLng2 topLeft) {
        this.topLeft = topLeft;
    }

}
