/*
 * Query filter that callers fill only through setters and that Gson writes out as JSON. Every
 * field is a nullable reference, so a criterion left unset stays null and, under Gson's default
 * settings, is left out of the output.
 */
package app.challenge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.GeoPoint;

import java.io.Serializable;

public class ShotFilter implements Serializable {

    @SerializedName("search")
    @Expose
    private String search;

    @SerializedName("shotId")
    @Expose
    private Long shotId;

    @SerializedName("location")
    @Expose
    private GeoPoint location;

    @SerializedName("shotCode")
    @Expose
    private String shotCode;

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setShotCode(String shotCode) {
        this.shotCode = shotCode;
    }

    public void setShotId(Long shotId) {
        this.shotId = shotId;
    }
}
