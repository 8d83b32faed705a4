/*
 * Named prize amount read from JSON. amount is a boxed Double, so unboxing it throws
 * NullPointerException when the key was missing.
 */
package app.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Prize implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("amount")
    @Expose
    private Double amount;

    public Double getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }
}
