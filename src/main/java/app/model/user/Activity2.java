/*
 * Records one activity entry parsed from JSON, linking a user and a shot by numeric ids, with a
 * type and a date kept as plain strings. Only the embedded user profile, the id and the prettyTime
 * text can be read back.
 */
package app.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Activity2 implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("shotId")
    @Expose
    private Integer shotId;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("processDate")
    @Expose
    private String processDate;
    @SerializedName("user")
    @Expose
    private UserProfile user;
    @SerializedName("prettyTime")
    @Expose
    private String prettyTime;

    public UserProfile getUser() {
        return user;
    }

     public Integer getId() {
        return id;
    }

    public String getPrettyTime() {
        return prettyTime;
    }
}
