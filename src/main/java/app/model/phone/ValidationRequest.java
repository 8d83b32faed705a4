/*
 * Request body pairing a phone number with a validation code, under keys phone and validationCode.
 * Both are set only through the constructor and have no getters.
 */
package app.model.phone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidationRequest implements Serializable {

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("validationCode")
    private String validationCode;

    public ValidationRequest(String phone, String validationCode) {
        this.phone = phone;
        this.validationCode = validationCode;
    }
}
