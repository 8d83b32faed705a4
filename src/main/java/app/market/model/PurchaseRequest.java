/*
 * Purchase request body built through setters and written by Gson. It carries an order number, an
 * Ethereum address, a validation code, free-form user data and a geographic point. Any field left
 * unset stays null.
 */
package app.market.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.GeoPoint;

import java.io.Serializable;

public class PurchaseRequest implements Serializable {
    @SerializedName("orderno")
    @Expose
    private String orderNo;

    /**
     * Only the value passed to setEthAddress is sent. No format check happens here.
     */
    @SerializedName("ethaddress")
    @Expose
    private String ethAddress;

    @SerializedName("validationCode")
    @Expose
    private String validationCode;

    @SerializedName("userdata")
    @Expose
    private String userData;

    @SerializedName("geoCoordinate")
    @Expose
    private GeoPoint geoCoordinate;


    public void setEthAddress(String ethAddress) {
        this.ethAddress = ethAddress;
    }

    public void setGeoCoordinate(GeoPoint geoCoordinate) {
        this.geoCoordinate = geoCoordinate;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }
}
