/*
 * Gson model of a circular area: a center point and a radius in meters, read under the key
 * radiusInMeter.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

import app.model2.GeoPoint;

import java.io.Serializable;

public class GeoCircle implements Serializable {
    @Getter
    @Expose
    @SerializedName("center")
    private GeoPoint center;

    @Expose
    @SerializedName("radiusInMeter")
    private int radius;
}
