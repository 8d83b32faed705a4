/*
 * Carries a server reply that names which verification step comes next, along with a token, a
 * message, a url and optional login details. After parsing, only the step type and the token can
 * be replaced.
 */
package app.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.LoginResponse;

import java.io.Serializable;

public class ChallengeResponse implements Serializable {

    @Expose
    @SerializedName("token")
    String token;

    @Expose
    @SerializedName("message")
    String message;

    @Expose
    @SerializedName("url")
    String url;

    /**
     * Gson maps the JSON string to a constant by its name, so "SMS" becomes ChallengeType.SMS, and
     * an unknown name yields null.
     */
    @Expose
    @SerializedName("controlType")
    ChallengeType controlType;

    @Expose
    @SerializedName("loginInfo")
    LoginResponse loginInfo;

    public ChallengeType getControlType() {
        return controlType;
    }

    public LoginResponse getLoginInfo() {
        return loginInfo;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public void setControlType(ChallengeType controlType) {
        this.controlType = controlType;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
