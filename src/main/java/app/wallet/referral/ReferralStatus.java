/*
 * Holds a status string and a requester flag from JSON. It has no accessors, so only Gson
 * reflection reads or writes them.
 */
package app.wallet.referral;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReferralStatus implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("requester")
    @Expose
    private Boolean requester;

}
