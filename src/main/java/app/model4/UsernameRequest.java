/*
 * Request body carrying one username under the username key. It can be set through the constructor
 * or setUsername, and there is no getter.
 */
package app.model4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsernameRequest implements Serializable {
    @Expose
    @SerializedName("username")
    private String username;

    public UsernameRequest() {

    }

    public void setUsername(String username) {
        this.username = username;
    }

    public UsernameRequest(String username) {
        this.username = username;
    }
}
