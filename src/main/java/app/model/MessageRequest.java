/*
 * Request body that carries one chat message text, held in a public field and serialized under the
 * key message.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageRequest implements Serializable {
    @Expose
    @SerializedName("message")
    public String message;
    public MessageRequest(String message)
    {
        this.message = message;
    }
}
