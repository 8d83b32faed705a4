/*
 * Wraps a single "message" string that the caller sets before the object is serialized.
 */
package app.model.text;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageRequest implements Serializable {
    @Expose
    @SerializedName("message")
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
