/*
 * Gson model of one follow relation: the user, a follow id, the follow time and a preformatted
 * relative time string.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

import app.model3.UserProfile;

import java.io.Serializable;

public class Follow implements Serializable {
    @Getter
    @Expose
    @SerializedName("prettyTime")
    private String prettyTime;
    @Expose
    @SerializedName("user")
    @Getter
    private UserProfile user;
    /**
     * This field has no getter, so code outside the class cannot read it directly.
     */
    @Expose
    @SerializedName("followdate")
    private org.threeten.bp.OffsetDateTime followDate;
    @Getter
    @Expose
    @SerializedName("followid")
    private Long followId;
}
