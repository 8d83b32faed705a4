/*
 * Outgoing Gson body that reports progress on a task: the task id, a video's unique id and that
 * video's order. The fields are package-private and set only through setters. Unset primitives are
 * sent as 0, and a null videoUniqueId is left out under Gson's default settings.
 */
package app.task;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskProgress implements Serializable {
    @Expose
    @SerializedName("idtask")
    long taskId;

    @Expose
    @SerializedName("videoUniqueId")
    String videoUniqueId;

    @Expose
    @SerializedName("videoOrder")
    int videoOrder;

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setVideoOrder(int videoOrder) {
        this.videoOrder = videoOrder;
    }

    public void setVideoUniqueId(String videoUniqueId) {
        this.videoUniqueId = videoUniqueId;
    }
}
