/*
 * Gson model of one chat message: its text, id, timestamp, read status, a sender flag and a
 * preformatted time string.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

public class Message implements Serializable {
    @Getter
    @Expose
    @SerializedName("prettyTime")
    private String prettyTime;
    @Expose
    @SerializedName("status")
    private ReadStatus status;
    @Expose
    @SerializedName("sender")
    @Getter
    private boolean sender;
    @Expose
    @SerializedName("messageDate")
    private org.threeten.bp.OffsetDateTime messageDate;
    @Getter
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("messageid")
    @Getter
    private Long messageId;
    /**
     * A local-only flag without Expose that starts false; a Gson that requires Expose neither
     * reads nor writes it.
     */
    @Setter
    @Getter
    private boolean acknowledged = false;

    /**
     * getText and getTime return the same fields as getMessage and getPrettyTime, under other
     * names.
     */
    public String getText() {
        return message;
    }

    public String getTime() {
        return prettyTime;
    }
}
