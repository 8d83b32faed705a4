/*
 * Wraps the single "inviteText" value that a caller sets before the object is serialized to JSON.
 */
package app.model.invite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InviteRequest implements Serializable {
    @Expose
    @SerializedName("inviteText")
    private String inviteText;

    public void setInviteText(String inviteText) {
        this.inviteText = inviteText;
    }
}
