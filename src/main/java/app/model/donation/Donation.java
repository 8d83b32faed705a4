/*
 * Describes one donation entry read from JSON, with its running totals held as ShortCount values.
 * Equality rests on the id, and string conversion yields the name.
 */
package app.model.donation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.ShortCount;

import java.io.Serializable;

public class Donation implements Serializable {

    /**
     * The JSON key is all lower case, "donationid", unlike the camel-case keys of the other
     * fields.
     */
    @SerializedName("donationid")
    @Expose
    private Long donationId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("totalCoin")
    @Expose
    private ShortCount totalCoin;

    @SerializedName("totalShotCount")
    @Expose
    private ShortCount totalShotCount;

    @SerializedName("totalWow")
    @Expose
    private ShortCount totalWow;

    @SerializedName("userId")
    @Expose
    private Long userId;


    public Long getDonationId() {
        return donationId;
    }

    public String getName() {
        return name;
    }

    public ShortCount getTotalCoin() {
        return totalCoin;
    }

    public ShortCount getTotalShotCount() {
        return totalShotCount;
    }

    public ShortCount getTotalWow() {
        return totalWow;
    }


    /**
     * Two donations are equal when the other object is a Donation whose id equals this one's. Name
     * and totals are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Donation && ((Donation)obj).getDonationId().equals(donationId));
    }

    @Override
    public String toString() {
       return name;
    }
}
