/*
 * Pairs an invited ReferralUser with an Integer amount, both decoded from JSON. Either getter
 * returns null when its key is absent.
 */
package app.wallet.referral;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Referral implements Serializable {

    @SerializedName("invitee")
    @Expose
    private ReferralUser invitee;

    @SerializedName("amount")
    @Expose
    private Integer amount;

    public Integer getAmount() {
        return amount;
    }

    public ReferralUser getInvitee() {
        return invitee;
    }
}
