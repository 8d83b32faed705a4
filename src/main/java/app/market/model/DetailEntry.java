/*
 * Read-only detail entry with a key, a display order and a numeric value, filled from JSON by
 * Gson. value is a boxed Double and stays null when the JSON omits it.
 */
package app.market.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DetailEntry implements Serializable {
    @SerializedName("key")
    @Expose
    private String key;

    @SerializedName("order")
    @Expose
    private int order;

    @SerializedName("value")
    @Expose
    private Double value;

    public String getKey() {
        return key;
    }

    public int getOrder() {
        return order;
    }

    public Double getValue() {
        return value;
    }
}
