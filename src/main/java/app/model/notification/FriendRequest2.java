/*
 * Gson-mapped record of one friend request: the date, status, the other user's profile, a
 * requester flag, the friend id and a read flag. Only the status and user can be read, and only
 * the status can be changed after parsing.
 */
package app.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model3.FriendStatus;
import app.model3.UserProfile;

import java.io.Serializable;

import org.threeten.bp.OffsetDateTime;

public class FriendRequest2 implements Serializable {

    @Expose
    @SerializedName("requestDate")
    private OffsetDateTime requestDate;

    @Expose
    @SerializedName("friendStatus")
    private FriendStatus friendStatus;

    @Expose
    @SerializedName("user")
    private UserProfile user;

    /**
     * A boxed Boolean, so it is null when the JSON omits requester.
     */
    @Expose
    @SerializedName("requester")
    private Boolean requester;

    @Expose
    @SerializedName("friendid")
    private Long friendId;

    /**
     * A primitive, so a missing read key leaves it false.
     */
    @Expose
    @SerializedName("read")
    private boolean read;


    public FriendStatus getFriendStatus() {


        return friendStatus;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setFriendStatus(FriendStatus status) {

        this.friendStatus = status;
    }
}
