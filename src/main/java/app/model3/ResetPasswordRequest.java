/*
 * Request body with email, reset token and new password keys; only the new password can be set
 * through the class, so the other two stay null unless filled by deserialization.
 */
package app.model3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResetPasswordRequest implements Serializable {
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("resetToken")
    private String resetToken;
    @Expose
    @SerializedName("newPassword")
    private String newPassword;

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
