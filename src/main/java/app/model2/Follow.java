/*
 * Gson-mapped record of one follow of a Poi, with its id, label, date, privacy level, display time
 * and follow status. Only followStatus can change after parsing, through its setter; every other
 * field keeps the value it was parsed with.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model3.FollowStatus;

import java.io.Serializable;

public class Follow implements Serializable {

    @Expose
    @SerializedName("followid")
    private Long followId;

    @Expose
    @SerializedName("poi")
    private Poi poi;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("followdate")
    private org.threeten.bp.OffsetDateTime followDate;

    @Expose
    @SerializedName("privacy")
    private PrivacyLevel privacy;

    @Expose
    @SerializedName("followStatus")
    private FollowStatus followStatus;

    @Expose
    @SerializedName("prettyTime")
    private String prettyTime;

    public FollowStatus getFollowStatus() {
        return followStatus;
    }

    public Long getFollowId() {
        return followId;
    }

    public Poi getPoi() {
        return poi;
    }

    /**
     * Replaces the status in place, so holders of this object see the change without a new parse.
     */
    public void setFollowStatus(FollowStatus followStatus) {
        this.followStatus = followStatus;
    }
}
