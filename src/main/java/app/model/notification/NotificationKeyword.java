package app.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A word of the notification texts with its explanation and picture (image is a URL).
 */
public class NotificationKeyword implements Serializable {

    @Expose
    @SerializedName("keyword")
    private String keyword;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("image")
    private String image;

    public String getKeyword() {
        return keyword;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
