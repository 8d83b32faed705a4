/*
 * Gson model of a friendship entry: the other user, its status, a requester flag, a coin total,
 * tags and other counters. Only requester, checked and friendStatus can be changed locally,
 * through setters.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

import app.model3.FriendStatus;
import app.model3.UserProfile;

import java.io.Serializable;
import java.util.List;

public class Friend implements Serializable {
    @Getter
    @Setter
    @Expose
    @SerializedName("requester")
    private Boolean requester;
    /**
     * Because this is a primitive, a missing isChecked key leaves it false rather than null.
     */
    @Expose
    @SerializedName("isChecked")
    @Getter
    @Setter
    private boolean checked;
    @Expose
    @SerializedName("friendStatus")
    @Getter
    @Setter
    private FriendStatus friendStatus;
    @Expose
    @SerializedName("totalCoin")
    @Getter
    private Double totalCoin;
    @Getter
    @Expose
    @SerializedName("user")
    private UserProfile user;
    @Expose
    @SerializedName("friendid")
    @Getter
    private Long friendId;
    /**
     * The fields wow, friendTags and interest have no accessors in this class.
     */
    @Expose
    @SerializedName("wow")
    private Long wow;

    @Expose
    @SerializedName("friendTags")
    private List<String> friendTags;
    @Expose
    @SerializedName("interest")
    private Long interest;

}
