/*
 * Latitude and longitude pair mapped from lat and lon; with no accessors, its fields are set and
 * read only by reflection.
 */
package app.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeoPoint implements  Serializable{


    @Expose
    @SerializedName("lat")
    private double lat;

    @Expose
    @SerializedName("lon")
    private double lon;

}
