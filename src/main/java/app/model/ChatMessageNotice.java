/*
 * Gson payload that pairs one message with the id of its chat, read through Lombok getters.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

import java.io.Serializable;

public class ChatMessageNotice implements Serializable {
    @Expose
    @SerializedName("message")
    @Getter
    private Message message;
    @Getter
    @Expose
    @SerializedName("chatid")
    private Long chatId;
}
