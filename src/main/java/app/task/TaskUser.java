/*
 * Gson wrapper around a single UserProfile under the "user" key; getUser returns null when that
 * key is absent.
 */
package app.task;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model3.UserProfile;

import java.io.Serializable;

public class TaskUser implements Serializable {
    @Expose
    @SerializedName("user")
    private UserProfile user;

    public UserProfile getUser() {
        return user;
    }
}
