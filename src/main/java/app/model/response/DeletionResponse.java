/*
 * Reports the outcome of a delete call: a flag read from "deleted" and an optional message. The
 * flag is a primitive, so a reply without it reads as false.
 */
package app.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeletionResponse implements Serializable {
    @SerializedName("deleted")
    @Expose
    private boolean deleted;

    public boolean isDeleted() {
        return deleted;
    }

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
