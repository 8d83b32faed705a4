/*
 * Models a user record parsed from JSON, with identity, contact, photo, registration and ranking
 * fields plus an embedded FriendStatus, and exposes it through ItemInfo. The ItemInfo methods map
 * the id to userId, the image to photoFullUrl, the title to photoUrl and the subtitle to
 * photoAwsId, which is the same photo mapping Inviter uses. Apart from these, only the username
 * and the isMe flag can be read.
 */
package app.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model4.ItemInfo;

import java.io.Serializable;

import org.threeten.bp.OffsetDateTime;

public class UserProfile implements Serializable, ItemInfo {

    @Expose
    @SerializedName("isMe")
    private Boolean isMe;

    /**
     * The JSON key is all lower case, "userid", as are most keys below, while isMe, photoFullUrl,
     * photoAwsId and friendStatus use camel case.
     */
    @Expose
    @SerializedName("userid")
    private Long userId;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("firstname")
    private String firstName;
    @Expose
    @SerializedName("lastname")
    private String lastName;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("gender")
    private Integer gender;
    @Expose
    @SerializedName("photourl")
    private String photoUrl;
    @Expose
    @SerializedName("photoFullUrl")
    private String photoFullUrl;
    @Expose
    @SerializedName("photoAwsId")
    private String photoAwsId;
    @Expose
    @SerializedName("facebookid")
    private String facebookId;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("salt")
    private String salt;
    @Expose
    @SerializedName("registerip")
    private String registerIp;
    @Expose
    @SerializedName("registerdate")
    private OffsetDateTime registerDate;
    @Expose
    @SerializedName("role")
    private String role;
    @Expose
    @SerializedName("rank")
    private Integer rank;
    @Expose
    @SerializedName("referraluserid")
    private Integer referralUserId;
    @Expose
    @SerializedName("friendStatus")
    private FriendStatus friendStatus;

    @Override
    public String getTitle() {
        return photoUrl;
    }

    @Override
    public String getSubtitle() {
        return photoAwsId;
    }

    @Override
    public Long getId() {
        return userId;
    }

    @Override
    public String getImageUrl() {
        return photoFullUrl;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the boxed flag as parsed, so it is null when the reply has no "isMe" key and must
     * not be unboxed without a check.
     */
    public Boolean isMe() {
        return isMe;
    }
}
