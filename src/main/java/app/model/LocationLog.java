/*
 * Gson model of one recorded position of a user, with its log id, time, source string and a
 * preformatted relative time.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

import app.model2.GeoPoint;
import app.model3.UserProfile;

import java.io.Serializable;

public class LocationLog implements Serializable {
    @Getter
    @Expose
    @SerializedName("locationlogid")
    private Long locationLogId;
    /**
     * The fields location, logDate and logSource have no getters, so code outside this class
     * cannot read them directly.
     */
    @Expose
    @SerializedName("location")
    private GeoPoint location;
    @Getter
    @Expose
    @SerializedName("user")
    private UserProfile user;
    @Expose
    @SerializedName("logDate")
    private org.threeten.bp.OffsetDateTime logDate;
    @Expose
    @SerializedName("logSource")
    private String logSource;
    @Getter
    @Expose
    @SerializedName("prettyTime")
    private String prettyTime;
}
