/*
 * Gson-mapped exchange rate: a currency code, the coin value in that currency, a success flag and
 * the USD value. DEFAULT_RATE is one shared static instance built with the four-argument
 * constructor for use as a fallback. usdEqual has no getter.
 */
package app.model4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrencyRate implements Serializable {

    // fallback rate: 1 coin == 0.05 USD
    public static CurrencyRate DEFAULT_RATE = new CurrencyRate("USD", 0.05, true, 1.0);

    @Expose
    @SerializedName("currencyCode")
    private String currencyCode;

    @Expose
    @SerializedName("shotCoinEqual")
    private Double shotCoinEqual;

    @Expose
    @SerializedName("success")
    private Boolean success;

    @Expose
    @SerializedName("usdEqual")
    private Double usdEqual;

    /**
     * Stores each boxed argument as given; a null here stays null, since nothing is checked.
     */
    public CurrencyRate(String currencyCode, Double shotCoinEqual, Boolean success, Double usdEqual) {
        this.currencyCode = currencyCode;
        this.shotCoinEqual = shotCoinEqual;
        this.success = success;
        this.usdEqual = usdEqual;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Double getShotCoinEqual() {
        return shotCoinEqual;
    }

    public Boolean getSuccess() {
        return success;
    }

    /**
     * No-arg constructor used when the object is built from JSON; every field stays null until
     * filled.
     */
    public CurrencyRate() {
    }

}
