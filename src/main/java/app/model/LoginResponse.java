/*
 * Gson model of a login reply: the access token, the logged-in user and a signedUp flag.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

import app.model3.UserProfile;

import java.io.Serializable;

public class LoginResponse implements Serializable {

    @Getter
    @Expose
    @SerializedName("accessToken")
    private String accessToken;


    @Getter
    @Expose
    @SerializedName("user")
    private UserProfile user;
    @Expose
    @SerializedName("signedUp")
    boolean signedUp;

    /**
     * Returns the same field as the Lombok getUser(), under another name.
     */
    public UserProfile getAccount() {
        return user;
    }
}
