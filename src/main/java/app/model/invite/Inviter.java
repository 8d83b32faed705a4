/*
 * Holds inviter details parsed from JSON and exposes them through ItemInfo. The image comes from
 * photoFullUrl, the title from photoUrl and the subtitle from photoAwsId, while the name and text
 * have their own getters.
 */
package app.model.invite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model4.ItemInfo;

import java.io.Serializable;

public class Inviter implements Serializable, ItemInfo {
    @SerializedName("inviterID")
    private String inviterId;

    @SerializedName("inviterName")
    private String inviterName;

    @SerializedName("inviterText")
    private String inviterText;

    @SerializedName("photourl")
    private String photoUrl;

    @SerializedName("photoFullUrl")
    private String photoFullUrl;

    @Expose
    @SerializedName("photoAwsId")
    private String photoAwsId;

    /**
     * Always returns null, so callers of ItemInfo.getId must handle a missing id for inviters.
     */
    @Override
    public Long getId() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return photoFullUrl;
    }

    @Override
    public String getTitle() {
        return photoUrl;
    }

    @Override
    public String getSubtitle() {
        return photoAwsId;
    }

    public String getInviterName() {
        return inviterName;
    }

    public String getInviterText() {
        return inviterText;
    }
}
