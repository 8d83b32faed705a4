/*
 * Gson-mapped wrapper around one UserProfile with its follow, wow, share, friend and fan counts,
 * level progress, location text and relationship flags. The Boolean flags start as false, and Gson
 * keeps those values when a key is missing because it creates the object through the implicit
 * no-arg constructor. Setters exist only for the user, blocked, isMuted and reported state.
 */
package app.model3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.GeoBox;
import app.model.ShortCount;

import java.io.Serializable;

public class UserSummary implements Serializable {
    @Expose
    @SerializedName("user")
    private UserProfile user;
    @Expose
    @SerializedName("followCount")
    private ShortCount followCount;
    @Expose
    @SerializedName("wowCount")
    private ShortCount wowCount;
    @Expose
    @SerializedName("shareCount")
    private ShortCount shareCount;
    @Expose
    @SerializedName("friendCount")
    private ShortCount friendCount;
    @Expose
    @SerializedName("fanCount")
    private ShortCount fanCount;
    @Expose
    @SerializedName("geoBound")
    private GeoBox geoBound;
    @Expose
    @SerializedName("percentToNextLevel")
    private Integer percentToNextLevel;
    @Expose
    @SerializedName("currentLevel")
    private Integer currentLevel;
    @Expose
    @SerializedName("invitationUrl")
    private String invitationUrl;
    /**
     * Primitive, so it reads as false whenever the key is absent.
     */
    @Expose
    @SerializedName("reportedUser")
    private boolean reportedUser;
    @Expose
    @SerializedName("rankTitle")
    private String rankTitle;
    @Expose
    @SerializedName("cityCountry")
    private String cityCountry;
    /**
     * Two separate keys, "isMuted" and "muted", feed two fields; isMuted() and getMuted() read
     * them independently, and setIsMuted changes only the first.
     */
    @Expose
    @SerializedName("isMuted")
    private Boolean isMuted = false;
    @Expose
    @SerializedName("muted")
    private Boolean muted = false;
    @Expose
    @SerializedName("blocked")
    private Boolean blocked = false;
    @Expose
    @SerializedName("online")
    private Boolean online = false;
    @Expose
    @SerializedName("giftable")
    private Boolean giftable = false;

    public Boolean getBlocked() {
        return blocked;
    }
    public String getCityCountry() {
        return cityCountry;
    }
    public ShortCount getFanCount() {return fanCount;}
    public ShortCount getFollowCount() {return followCount;}
    public Boolean getGiftable() {
        return giftable;
    }
    /**
     * Returns the boxed value of the "isMuted" key, not the "muted" one read by getMuted.
     */
    public Boolean isMuted() {return isMuted;}
    public Boolean getMuted() {
        return muted;
    }
    public Boolean getOnline() {
        return online;
    }
    public String getRankTitle() {return rankTitle;}
    public ShortCount getShareCount() {return shareCount;}
    public UserProfile getUser() {
        return user;
    }
    public ShortCount getWowCount() {return wowCount;}

    public boolean isReportedUser() {return reportedUser;}
    public void setBlocked(Boolean blocked) {this.blocked = blocked;}
    public void setIsMuted(Boolean isMuted) {this.isMuted = isMuted;}
    public void setReportedUser(boolean reportedUser) {this.reportedUser = reportedUser;}
    public void setUser(UserProfile user) {this.user = user;}
}
