/*
 * Collects signup data through setters (mobile number, verification code, pin, birthday, location,
 * a token, a referrer and a list of shot ids) for Gson to send as one JSON body. Every field is a
 * reference, so any field left unset stays null, and Gson's default settings leave it out of the
 * output. The mobile number is the only value that can be read back.
 */
package app.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.GeoPoint;

import java.io.Serializable;

public class SignupRequest implements Serializable {

    @Expose
    @SerializedName("mobileNumber")
    String mobileNumber;

    @Expose
    @SerializedName("verificationCode")
    String verificationCode;

    @Expose
    @SerializedName("pin")
    String pin;

    @Expose
    @SerializedName("birthday")
    String birthday;

    /**
     * This GeoPoint is app.model2.GeoPoint, not app.model.geo.GeoPoint.
     */
    @Expose
    @SerializedName("coordinate")
    GeoPoint coordinate;

    @Expose
    @SerializedName("fbToken")
    String fbToken;

    @Expose
    @SerializedName("referrerId")
    String referrerId;

    /**
     * Sent as an object of the form {"ids":[...]} rather than a bare array, because IdList wraps
     * the list.
     */
    @Expose
    @SerializedName("shotIdList")
    private IdList shotIdList;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCoordinate(GeoPoint coordinate) {
        this.coordinate = coordinate;
    }

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setReferrerId(String referrerId) {
        this.referrerId = referrerId;
    }

    public void setShotIdList(IdList shotIdList) {
        this.shotIdList = shotIdList;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

}
