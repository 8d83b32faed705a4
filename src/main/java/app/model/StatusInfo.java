/*
 * Gson model of a friendship state with a requester flag; only status has a getter and a setter.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

import app.model3.FriendStatus;

import java.io.Serializable;

public class StatusInfo implements Serializable{
    @Expose
    @SerializedName("requester")
    private Boolean requester;

    @Getter
    @Setter
    @Expose
    @SerializedName("status")
    private FriendStatus status;
}
