/*
 * Gson-mapped user record exchanged with the server and also shown as a list item through
 * ItemInfo, where title, subtitle, id and image map to photoUrl, photoAwsId, userId and
 * photoFullUrl. Several Java names differ from their JSON keys, so the key in each SerializedName,
 * not the field name, decides what is read and written. Some accessors are aliases: getName and
 * getUserName both return username, hasPin and isHasPin share one field, and so do isNewUser and
 * isNewbee.
 */
package app.model3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.StatusInfo;
import app.model4.ItemInfo;

import java.io.Serializable;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

public class UserProfile implements Serializable, ItemInfo {

    /**
     * Bound to key "xp"; the birthday getter and setter use birthdayStr2, which is bound to key
     * "birthdayStr".
     */
    @Expose
    @SerializedName("xp")
    private String birthdayStr;
    /**
     * Bound to key "fullName"; getEmail and setEmail use email2, which is bound to key "email".
     */
    @Expose
    @SerializedName("fullName")
    private String email;
    @Expose
    @SerializedName("about")
    private String about;
    @Expose
    @SerializedName("rank")
    private Integer rank;
    /**
     * Holds a StatusInfo, not the FriendStatus enum from this package.
     */
    @Expose
    @SerializedName("friendStatus")
    private StatusInfo friendStatus;
    @Expose
    @SerializedName("facebookid")
    private String facebookId;
    @Expose
    @SerializedName("isMe")
    private boolean isMe;
    /**
     * Gson maps this by the constant names IOS and ANDROID unless its configuration says
     * otherwise.
     */
    @Expose
    @SerializedName("device")
    private DeviceType device;
    @Expose
    @SerializedName("photoAwsId")
    private String photoAwsId;
    @Expose
    @SerializedName("isNewbee")
    private boolean isNewbee;
    @Expose
    @SerializedName("profileCompleted")
    private boolean profileCompleted;

    @Expose
    @SerializedName("birthdaysil")
    private OffsetDateTime birthdaySil;
    @Expose
    @SerializedName("hasPin")
    private boolean hasPin;
    @Expose
    @SerializedName("birthdayStr")
    private String birthdayStr2;
    @Expose
    @SerializedName("interest")
    private Long interest;
    @Expose
    @SerializedName("friendTags")
    private List<String> friendTags;
    @Expose
    @SerializedName("a92668751")
    private boolean serverFlag;
    @Expose
    @SerializedName("pendingCoin")
    private Double pendingCoin;
    @Expose
    @SerializedName("totalCoin")
    private Double totalCoin;
    @Expose
    @SerializedName("wow")
    private Double wow;
    @Expose
    @SerializedName("dailySP")
    private Long dailySp;

    /**
     * Also serves as the ItemInfo id returned by getId.
     */
    @Expose
    @SerializedName("userid")
    private Long userId;
    @SerializedName("email")
    @Expose
    private String email2;
    @Expose
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("salt")
    @Expose
    private String salt;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("referraluserid")
    @Expose
    private Long referralUserId;
    @SerializedName("inviteId")
    @Expose
    private String inviteId;
    @SerializedName("registerdate")
    @Expose
    private String registerDate;
    @SerializedName("registerip")
    @Expose
    private String registerIp;
    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("photourl")
    @Expose
    private String photoUrl;
    @SerializedName("photoFullUrl")
    @Expose
    private String photoFullUrl;
    @Expose
    @SerializedName("gender")
    private Integer gender;
    @Expose
    @SerializedName("inviteText")
    private String inviteText;
    @Expose
    @SerializedName("inviteUrl")
    private String inviteUrl;
    @Expose
    @SerializedName("phone")
    private String phone;
    @SerializedName("nextLevelXp")
    @Expose
    private String nextLevelXp;
    @SerializedName("percentToNextLevel")
    @Expose
    private Integer percentToNextLevel;

    /**
     * Stays false when the key is absent, because Gson keeps the value set by the implicit no-arg
     * constructor.
     */
    @SerializedName("shotMod")
    @Expose
    private boolean shotMod = false;

    /**
     * Writes birthdayStr2, so the value is sent under key "birthdayStr" and the field named
     * birthdayStr, bound to "xp", is left untouched.
     */
    public void setBirthdayStr(String birthdayStr) {
        this.birthdayStr2 = birthdayStr;
    }
    /**
     * Writes email2, serialized under key "email"; the field named email, bound to "fullName", is
     * not changed.
     */
    public void setEmail(String email) {
        this.email2 = email;
    }
    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }
    public void setGender(Integer gender) {
        this.gender = gender;
    }
    public void setHasPin(boolean hasPin) {
        this.hasPin = hasPin;
    }
    public void setInterest(Long interest) {
        this.interest = interest;
    }
    public void setLastname(String lastname) {
        this.lastname = lastname;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setPhotoAwsId(String photoAwsId) {
        this.photoAwsId = photoAwsId;
    }
    public void setPhotoFullUrl(String photoFullUrl) {
        this.photoFullUrl = photoFullUrl;
    }
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
    public void setRank(Integer rank) {this.rank = rank;}
    public void setShotMod(boolean shotMod) {this.shotMod = shotMod;}
    public boolean isShotMod() {return shotMod;}
    public void setTotalCoin(Double totalCoin) {
        this.totalCoin = totalCoin;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setWow(Double wow) {this.wow = wow;}
    public void setAbout(String about){this.about = about;}
    public void setInviteText(String inviteText){
        this.inviteText = inviteText;
    }

    /**
     * The list title is the photo URL, not a name.
     */
    @Override
    public String getTitle() {
        return photoUrl;
    }

    /**
     * The subtitle is photoAwsId, which toString also prints.
     */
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

    public String getBirthdayStr() {
        return birthdayStr2;
    }
    public String getEmail() { return email2;}
    public String getFirstname() {
        return firstname;
    }
    public StatusInfo getFriendStatus() {
        return friendStatus;
    }
    public List<String> getFriendTags() {
        return friendTags;
    }
    public Integer getGender() {
        return gender;
    }
    public Long getInterest() {
        return interest;
    }

    public String getInviteId() {
        return inviteId;
    }
    public boolean isMe() {
        return isMe;
    }
    public String getLastname() {
        return lastname;
    }
    public String getPhone() {
        return phone;
    }
    /**
     * A missing rank reads as 1 here, while getLevel returns the raw value: with no rank in the
     * JSON, getRank gives 1 and getLevel gives null.
     */
    public Integer getRank() {
        return rank == null ? 1 : rank;
    }
    public Double getTotalCoin() {
        return totalCoin;
    }
    public String getUsername() {
        return username;
    }
    public Double getWow() {return wow;}
    public String getAbout(){return about;}

    @Override
    public String toString() {
        // For username "user1" and no photoAwsId this yields "username: user1 photoAwsId: null".
        return "username: " + getUsername() + " photoAwsId: "  + getSubtitle();
    }

    public String getInviteText() {
        return inviteText;
    }
    public String getInviteUrl() {
        return inviteUrl;
    }

    public boolean isHasPin() {
        return hasPin;
    }

    public boolean isNewbee() { return isNewbee; }

    public boolean isProfileCompleted() {
        return profileCompleted;
    }

    public String getName() {
        return username;
    }

    public String getUserName() {
        return username;
    }

    /**
     * Raw rank, which may be null, unlike getRank.
     */
    public Integer getLevel() {
        return rank;
    }

    public String getNextLevelXp() {
        return nextLevelXp;
    }

    public boolean hasPin() {
        return hasPin;
    }

    public boolean isNewUser() {
        return isNewbee;
    }
}
