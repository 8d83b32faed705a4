/*
 * One wallet history entry decoded from JSON by Gson and exposed only through getters. type is
 * kept as the raw Integer sent in the JSON, with no mapping to named values here. activity
 * describes the entry, and date is parsed into an OffsetDateTime. amount and balance are boxed
 * Doubles, so any arithmetic on a value missing from the JSON throws NullPointerException when it
 * is unboxed.
 */
package app.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.threeten.bp.OffsetDateTime;

public class WalletTransaction implements Serializable {

    @SerializedName("idwallet")
    @Expose
    private Long walletId;

    @SerializedName("type")
    @Expose
    private Integer type;

    @SerializedName("activity")
    @Expose
    private String activity;

    @SerializedName("amount")
    @Expose
    private Double amount;

    @SerializedName("balance")
    @Expose
    private Double balance;

    @SerializedName("date")
    @Expose
    private OffsetDateTime date;

    public String getActivity() {
        return activity;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getBalance() {
        return balance;
    }

    public OffsetDateTime getDate() {
        return date;
    }

    public Long getWalletId() {
        return walletId;
    }

    public Integer getType() {
        return type;
    }
}
