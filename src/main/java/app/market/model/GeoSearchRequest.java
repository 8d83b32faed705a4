/*
 * Request body that pairs a list of ids with a geographic point. It has only setters, and Gson
 * writes the fields as "ids" and "geoCoordinate".
 */
package app.market.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.GeoPoint;

import java.io.Serializable;
import java.util.List;

public class GeoSearchRequest implements Serializable {
    @SerializedName("ids")
    @Expose
    private List<Long> ids;

    @SerializedName("geoCoordinate")
    @Expose
    private GeoPoint geoCoordinate;

    public void setGeoCoordinate(GeoPoint geoCoordinate) {
        this.geoCoordinate = geoCoordinate;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }
}
