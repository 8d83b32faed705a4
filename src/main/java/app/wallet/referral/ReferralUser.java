/*
 * Profile of a user in a referral, decoded from JSON by Gson with each field bound to the key in
 * its @SerializedName. Besides its own getters it implements ItemInfo, and maps that interface's
 * id and image onto userId and photoFullUrl. The friendStatus field holds a nested ReferralStatus
 * from the same JSON. Some getters are pairs over one field: getRank and getLevel both return
 * rank, and getUsername and getHandle both return username.
 */
package app.wallet.referral;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model4.ItemInfo;

import java.io.Serializable;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

public class ReferralUser implements ItemInfo, Serializable {

    @SerializedName("rank")
    @Expose
    private Long rank;

    @SerializedName("inviteId")
    @Expose
    private String inviteId;

    @SerializedName("inviteUrl")
    @Expose
    private String inviteUrl;

    @SerializedName("inviteText")
    @Expose
    private String inviteText;

    /**
     * Returned by getId, the ItemInfo identifier. It is separate from referralUserId and
     * botUserId, which come from their own keys.
     */
    @SerializedName("userid")
    @Expose
    private Long userId;

    @SerializedName("twitterid")
    @Expose
    private Long twitterId;

    @SerializedName("about")
    @Expose
    private String about;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("facebookid")
    @Expose
    private String facebookId;

    @SerializedName("firstname")
    @Expose
    private String firstName;

    @SerializedName("gender")
    @Expose
    private Long gender;

    @SerializedName("lastname")
    @Expose
    private String lastName;

    @SerializedName("locale")
    @Expose
    private String locale;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("referraluserid")
    @Expose
    private Long referralUserId;

    @SerializedName("registerdate")
    @Expose
    private OffsetDateTime registerDate;

    @SerializedName("registerip")
    @Expose
    private String registerIp;

    @SerializedName("photourl")
    @Expose
    private String photoUrl;

    @SerializedName("photoFullUrl")
    @Expose
    private String photoFullUrl;

    @SerializedName("username")
    @Expose
    private String username;

    /**
     * The explicit null matches Java's default. A response without roles leaves this null rather
     * than an empty list, so callers must check it before iterating.
     */
    @SerializedName("roles")
    @Expose
    private List<String> roles = null;

    @SerializedName("registeredfrom")
    @Expose
    private String registeredFrom;

    @SerializedName("salt")
    @Expose
    private String salt;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("botuserid")
    @Expose
    private Long botUserId;

    @SerializedName("fullName")
    @Expose
    private String fullName;

    @SerializedName("photoAwsId")
    @Expose
    private String photoAwsId;

    @SerializedName("profileCompleted")
    @Expose
    private Boolean profileCompleted;

    @SerializedName("himHerStr")
    @Expose
    private String himHerLabel;

    @SerializedName("hisHerStr")
    @Expose
    private String hisHerLabel;

    @SerializedName("me")
    @Expose
    private Boolean me;

    @SerializedName("xp")
    @Expose
    private Long xp;

    @SerializedName("nextLevelXp")
    @Expose
    private Long nextLevelXp;

    /**
     * Taken as sent in the JSON; this class does not compute it from xp and nextLevelXp.
     */
    @SerializedName("percentToNextLevel")
    @Expose
    private Long percentToNextLevel;

    @SerializedName("timeZoneId")
    @Expose
    private String timeZoneId;

    /**
     * Nested object decoded from the friendStatus key, and null when that key is absent.
     */
    @SerializedName("friendStatus")
    @Expose
    private ReferralStatus friendStatus;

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

    public Long getRank() {
        return rank;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Reads the same username field as getUsername, so the two always agree.
     */
    public String getHandle() {
        return username;
    }

    /**
     * Returns rank, the same field as getRank; there is no separate level field.
     */
    public Long getLevel() {
        return rank;
    }
}
