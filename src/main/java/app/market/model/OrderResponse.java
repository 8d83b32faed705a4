/*
 * Read-only order reply from the server, holding an order number and a message. Both are strings
 * filled by Gson from "orderno" and "message".
 */
package app.market.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderResponse implements Serializable {
    @SerializedName("orderno")
    @Expose
    private String orderNo;

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
