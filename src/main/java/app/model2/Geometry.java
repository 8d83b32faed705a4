/*
 * An area held as either a GeoBox bound or a GeoCircle, chosen by type, with its center.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.GeoBox;
import app.model.GeoCircle;

import java.io.Serializable;

public class Geometry implements Serializable {

    @Expose
    @SerializedName("type")
    private AreaType type;

    @Expose
    @SerializedName("bound")
    private GeoBox bound;

    @Expose
    @SerializedName("circle")
    private GeoCircle circle;

    /**
     * Any type other than BOUND, null included, takes the circle branch; the chosen shape must be
     * non-null, or this throws NullPointerException.
     */
    public GeoPoint getCenter() {
        if (type == AreaType.BOUND) {
            return bound.getCenter();
        } else {
            return circle.getCenter();
        }
    }
}
