/*
 * One user reaction to a share, with its ids, ReactionType, user, date and location, mapped by
 * @SerializedName alone. interactionId and interactionDate have no setter and come only from
 * parsing.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

import app.model3.UserProfile;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class Interaction implements Serializable{

    @SerializedName("interactionid")
    private Long interactionId;

    @SerializedName("shareid")
    private Long shareId;

    @SerializedName("type")
    private ReactionType type;

    @SerializedName("user")
    private UserProfile user;

    @SerializedName("interactionDate")
    private org.threeten.bp.OffsetDateTime interactionDate;

    /**
     * location is public, so callers can assign it directly as well as through setLocation.
     */
    @SerializedName("location")
    public GeoPoint location;

    public ReactionType getType() {
        return type;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    public void setType(ReactionType type) {
        this.type = type;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }
}
