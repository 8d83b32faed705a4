/*
 * Holds a status string and a requester flag with no accessors, so only reflection such as Gson's
 * can reach them.
 */
package app.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FriendStatus implements Serializable {
    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("requester")
    @Expose
    private Boolean requester;
}
