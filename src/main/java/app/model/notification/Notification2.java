/*
 * Gson-mapped notification whose payload fields (values, follow, friendship, share or shares,
 * users, poiId) are filled from JSON keys, with type and group saying what it is about. Callers
 * read it through getters and may change only the read flag, follow, friendship and type
 * afterwards. group starts as FeedItemType.NONE, so it is never null unless the JSON sets it to
 * null.
 */
package app.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.action.Action;
import app.model.FeedItemType;
import app.model.NotificationEvent;
import app.model2.Follow;
import app.model2.Share;
import app.model3.UserProfile;

import java.io.Serializable;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

/** The notification data model
 */
public class Notification2 implements Serializable {
    @Expose
    @SerializedName("notificationDate")
    private OffsetDateTime notificationDate;
    /**
     * The values key is parsed into a Challenge, so it takes only challenge_id and text from that
     * object.
     */
    @Expose
    @SerializedName("values")
    private Challenge values;

    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Primitive, so a notification whose JSON has no read key counts as unread (false).
     */
    @Expose
    @SerializedName("read")
    private boolean read;
    @Expose
    @SerializedName("notificationid")
    private Long notificationId;


    @Expose
    @SerializedName("type")
    private NotificationEvent type;
    @Expose
    @SerializedName("buttons")
    private List<app.action.Action> buttons;

    @Expose
    @SerializedName("follow")
    private Follow follow;

    /**
     * Stays null, not empty, when the JSON has no users array; callers must check for null before
     * iterating.
     */
    @Expose
    @SerializedName("users")
    private List<UserProfile> users = null;

    @Expose
    @SerializedName("group")
    private FeedItemType group;

    @Expose
    @SerializedName("friendship")
    private FriendRequest2 friendship;

    @Expose
    @SerializedName("localArgs")
    private List<String> localArgs = null;

    @Expose
    @SerializedName("share")
    private Share share;

    @Expose
    @SerializedName("shares")
    private List<Share> shares;

    /**
     * Public as well as exposed through getPoiId, so code can read or assign it directly.
     */
    @Expose
    @SerializedName("poiid")
    public Long poiId;

    /**
     * Gson can build the object through this constructor, so group is NONE when the JSON has no
     * group key; localArgs is set to null again here, which it already was.
     */
    public Notification2() {
        localArgs = null;
        group = FeedItemType.NONE;
    }

    public List<Action> getButtons() {
        return buttons;
    }



    public Follow getFollow() {
        return follow;
    }

    public FriendRequest2 getFriendship() {
        return friendship;
    }

    public FeedItemType getGroup() {
        return group;
    }

    public List<String> getLocalArgs() {
        return localArgs;
    }

    public String getMessage() {
        return message;
    }

    public OffsetDateTime getNotificationDate() {
        return notificationDate;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    public Long getPoiId() {
        return poiId;
    }

    public Share getShare() {
        return share;
    }

    public List<Share> getShares() {
        return shares;
    }

    public NotificationEvent getType() {
        return type;
    }


    public List<UserProfile> getUsers() {
        return users;
    }

    public Challenge getValues() {
        return values;
    }

    public boolean isRead() {
        return read;
    }

    public void setFriendship(FriendRequest2 friendship) {
        this.friendship = friendship;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setFollow(Follow follow) {

        this.follow = follow;
    }
    public void setType(NotificationEvent type) {

        this.type = type;
    }

}
