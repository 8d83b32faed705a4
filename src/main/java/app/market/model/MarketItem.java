/*
 * Market listing filled from JSON by Gson. It carries identity, availability, price, amount,
 * payment method, links, rating, location and contact fields, with quantity as the only
 * client-side value. Most numbers are boxed types, so any field missing from the JSON reads back
 * as null, while the primitives read back as false or 0.
 */
package app.market.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MarketItem implements Serializable {
    /**
     * The ids are boxed Integers and are null when absent, so unboxing them without a check would
     * throw.
     */
    @SerializedName("idmarketitem")
    @Expose
    private Integer marketItemId;

    @SerializedName("idmarket")
    @Expose
    private Integer marketId;

    /**
     * A primitive boolean, so a missing isAvailable reads as false.
     */
    @SerializedName("isAvailable")
    @Expose
    private boolean available;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("price")
    @Expose
    private Double price;

    @SerializedName("amount")
    @Expose
    private Double amount;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("detailsNote")
    @Expose
    private String detailsNote;

    @SerializedName("details")
    @Expose
    private List<DetailEntry> details;

    /**
     * Gson matches the JSON "marketkey" string against the PaymentMethod constant names, and a
     * name it does not know gives null.
     */
    @SerializedName("marketkey")
    @Expose
    private PaymentMethod marketKey;

    @SerializedName("publicUrl")
    @Expose
    private String publicUrl;

    @SerializedName("marketType")
    @Expose
    private String marketType;

    @SerializedName("nameKey")
    @Expose
    private String nameKey;

    @SerializedName("successPrettyTextKey")
    @Expose
    private String successPrettyTextKey;

    @SerializedName("successPrettyText")
    @Expose
    private String successPrettyText;

    @SerializedName("amountStr")
    @Expose
    private String amountStr;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("rate")
    @Expose
    private Double rate;

    @SerializedName("reviewcount")
    @Expose
    private Double reviewCount;

    /**
     * Coordinates are boxed and may be null, while distance arrives as preformatted text.
     */
    @SerializedName("lat")
    @Expose
    private Double lat;

    @SerializedName("lon")
    @Expose
    private Double lon;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("distance")
    @Expose
    private String distance;

    /**
     * transient keeps quantity out of both Gson and Java serialization, so after deserialization
     * it is 0 until setQuantity is called.
     */
    private transient int quantity;


    public String getAddress() {
        return address;
    }

    public Double getAmount() {
        return amount;
    }

    public String getAmountStr() {
        return amountStr;
    }

    public String getDescription() {
        return description;
    }

    public List<DetailEntry> getDetails() {
        return details;
    }

    public String getDetailsNote() {
        return detailsNote;
    }

    public String getDistance() {
        return distance;
    }

    public Integer getMarketItemId() {
        return marketItemId;
    }

    public PaymentMethod getMarketKey() {
        return marketKey;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public Double getRate() {
        return rate;
    }

    public Double getReviewCount() {
        return reviewCount;
    }

    public String getUrl() {
        return url;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * The only setter for a JSON field, which lets the client replace the server's description.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
