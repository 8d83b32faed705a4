package app.model.permission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model4.AccessStatus;
import app.model4.PermissionType;

import java.io.Serializable;

/**
 * One user's decision on a permission, sent as JSON with type, status, user id and device IP.
 */
public class PermissionRecord implements Serializable {

    /** the type of the permission the endUser had dealt with  */
    @Expose
    @SerializedName("permissionType")
    private PermissionType permissionType;
    /**the IP of the endUser device*/
    @Expose
    @SerializedName("remoteIP")
    private String remoteIP;
    /** the status of the permission the endUser had dealt with (allowed, blocked) */
    @Expose
    @SerializedName("status")
    private AccessStatus status;
    /** the Id of the endUser */
    @Expose
    @SerializedName("userid")
    private Long userId;

    /**
     * Leaves every field null; remoteIP has no setter here, so a record built in code keeps it
     * null.
     */
    public PermissionRecord() {
    }

    /**
     * set the type of perm the endUser had dealt
     * @param permissionType
     */
    public void setPermissionType(PermissionType permissionType) {
        this.permissionType = permissionType;
    }



    /**
     * set the status of the perm the endUser had dealt
     * @param status
     */
    public void setStatus(AccessStatus status) {
        this.status = status;
    }

    /**
     * set the id of the endUser
     * @param userId
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }



}
