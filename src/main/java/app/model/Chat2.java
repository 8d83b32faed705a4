/*
 * Gson-bound summary of one chat: the other user, the last message, the unread count, the chat id,
 * a firstdm flag and an optional share.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

import app.model2.Share;
import app.model3.UserProfile;

import java.io.Serializable;

public class Chat2 implements Serializable {
    @Setter
    @Getter
    @Expose
    @SerializedName("unreadCount")
    private Integer unreadCount;
    @Getter
    @Expose
    @SerializedName("lastMessage")
    private Message lastMessage;
    /**
     * A client-side flag with no Expose or SerializedName, so a Gson that requires Expose leaves
     * it out; it starts false.
     */
    @Setter
    @Getter
    private boolean processed = false;
    @Getter
    @Expose
    @SerializedName("user")
    private UserProfile user;
    @Expose
    @SerializedName("share")
    private Share share;
    @Expose
    @SerializedName("chatid")
    @Getter
    private Long chatId;
    @Expose
    @SerializedName("firstdm")
    @Getter
    private Boolean firstDm;
}
