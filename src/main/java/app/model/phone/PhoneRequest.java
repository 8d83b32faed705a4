/*
 * Request body holding one phone number under the phone key; it is set once in the constructor and
 * has no accessors.
 */
package app.model.phone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhoneRequest implements Serializable {
    @Expose
    @SerializedName("phone")
    private String phone;

    public PhoneRequest(String phone) {
        this.phone = phone;
    }
}
