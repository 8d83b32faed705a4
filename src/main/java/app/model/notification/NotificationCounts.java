/*
 * Gson-mapped set of four unread counters, each a ShortCount. Only the comment counter is
 * guaranteed non-null: its getter fills in a zero count on first access, while the message,
 * general and wow getters return whatever the JSON supplied, possibly null.
 */
package app.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.ShortCount;

import java.io.Serializable;

public class NotificationCounts implements Serializable {
    @Expose
    @SerializedName("commentNotificationCount")
    private ShortCount commentNotificationCount;
    @Expose
    @SerializedName("msgNotificationCount")
    private ShortCount msgNotificationCount;
    @Expose
    @SerializedName("notificationCount")
    private ShortCount notificationCount;
    @Expose
    @SerializedName("wowNotificationCount")
    private ShortCount wowNotificationCount;

    public ShortCount getCommentNotificationCount() {
        // Lazily builds a zero counter when the key was absent and stores it, so each later call
        // returns the same instance. Any setCount a caller makes on it therefore persists in this
        // object.
        if (commentNotificationCount == null){
            commentNotificationCount = new ShortCount();
            commentNotificationCount.setCount(0L);
        }
        return commentNotificationCount;
    }

    public ShortCount getMsgNotificationCount() {
        return msgNotificationCount;
    }

    public ShortCount getNotificationCount() {
        return notificationCount;
    }

    public ShortCount getWowNotificationCount() {
        return wowNotificationCount;
    }
}
