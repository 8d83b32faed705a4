/*
 * Outgoing Gson body that submits a task: the same task and video fields as TaskProgress, plus a
 * reward amount and a reward item. It has setters and no getters. Unset taskId, videoOrder and
 * rewardAmount serialize as 0, and null strings are omitted unless the Gson instance is set to
 * serialize nulls.
 */
package app.task;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskSubmission implements Serializable {

    @Expose
    @SerializedName("idtask")
    long taskId;

    @Expose
    @SerializedName("videoUniqueId")
    String videoUniqueId;

    @Expose
    @SerializedName("videoOrder")
    int videoOrder;

    @Expose
    @SerializedName("rewardAmount")
    int rewardAmount;

    @Expose
    @SerializedName("rewardItem")
    String rewardItem;

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setRewardItem(String rewardItem) {
        this.rewardItem = rewardItem;
    }

    public void setVideoOrder(int videoOrder) {
        this.videoOrder = videoOrder;
    }

    public void setVideoUniqueId(String videoUniqueId) {
        this.videoUniqueId = videoUniqueId;
    }
}
