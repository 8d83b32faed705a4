/*
 * Gson model of one task: its id and type, reward, location data, progress toward a target,
 * status, timing and display style. Most values are read-only, but finished, geofence, progress
 * and taskStatus have setters so the client can update a task in place. Some JSON keys differ from
 * the field names, such as idtask, idtasktype and mediaurl.
 */
package app.task;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.threeten.bp.OffsetDateTime;

import app.action.Action;
import app.model2.GeoPoint;

public class Task2 implements Serializable {

    @Expose
    @SerializedName("action")
    private Action action;

    @Expose
    @SerializedName("coinPrize")
    private Integer coinPrize;

    @Expose
    @SerializedName("geofence")
    private String geofence;

    @Expose
    @SerializedName("idtask")
    private Long taskId;

    @Expose
    @SerializedName("idtasktype")
    private Integer taskType;

    @Expose
    @SerializedName("mediaurl")
    private String mediaUrl;

    @Expose
    @SerializedName("prettyName")
    private String prettyName;

    /**
     * Boxed like target, so either may be null when its key is missing; check both before
     * comparing or unboxing them.
     */
    @Expose
    @SerializedName("progress")
    private Integer progress;

    @Expose
    @SerializedName("target")
    private Integer target;

    @Expose
    @SerializedName("timeLeft")
    private String timeLeft;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("coordinate")
    private GeoPoint coordinate;

    @Expose
    @SerializedName("taskStatus")
    private String taskStatus;

    @Expose
    @SerializedName("distance")
    private String distance;

    /**
     * Gson has no built-in adapter for ThreeTenBP's OffsetDateTime, so how startTime and endTime
     * parse depends on the adapters registered on the Gson instance in use.
     */
    @Expose
    @SerializedName("startTime")
    private OffsetDateTime startTime;

    @Expose
    @SerializedName("endTime")
    private OffsetDateTime endTime;

    /**
     * Primitive, so a missing "levelTask" key reads as false.
     */
    @Expose
    @SerializedName("levelTask")
    private boolean levelTask;

    /**
     * Gson matches the JSON string to a TaskViewType constant by name, and a value not in the enum
     * leaves this null.
     */
    @Expose
    @SerializedName("viewType")
    private TaskViewType viewType;

    @Expose
    @SerializedName("completionTime")
    private String completionTime;

    /**
     * Transient and initialized to false, so both Gson and Java serialization skip it; it changes
     * only through setFinished.
     */
    private transient boolean finished = false;

    public Action getAction() {
        return action;
    }

    public Integer getCoinPrize() {
        return coinPrize;
    }

    public String getDescription() {
        return description;
    }

    public String getDistance() {
        return distance;
    }

    public OffsetDateTime getEndTime() {
        return endTime;
    }

    public String getGeofence() {
        return geofence;
    }

    public Long getTaskId() {
        return taskId;
    }

    public Integer getTaskType() {
        return taskType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getPrettyName() {
        return prettyName;
    }

    public Integer getProgress() {
        return progress;
    }

    public Integer getTarget() {
        return target;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public TaskViewType getViewType() {
        return viewType;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isLevelTask() {
        return levelTask;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setGeofence(String geofence) {
        this.geofence = geofence;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }
}
