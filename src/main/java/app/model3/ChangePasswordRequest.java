/*
 * Request body carrying the old and new password under keys oldPassword and newPassword; both are
 * set only through the constructor and have no getters.
 */
package app.model3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePasswordRequest implements Serializable {
    @Expose
    @SerializedName("oldPassword")
    private String oldPassword;
    @Expose
    @SerializedName("newPassword")
    private String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
