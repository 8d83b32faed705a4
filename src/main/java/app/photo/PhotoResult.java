/*
 * Result holding photoAwsId, photoUrl and code as read from JSON. Only photoAwsId has a setter, so
 * photoUrl and code are filled only by Gson.
 */
package app.photo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoResult implements Serializable {

    @SerializedName("photoAwsId")
    @Expose
    private String photoAwsId;

    @SerializedName("photoUrl")
    @Expose
    private String photoUrl;

    @SerializedName("code")
    @Expose
    private String code;

    public void setPhotoAwsId(String photoAwsId) {
        this.photoAwsId = photoAwsId;
    }
}
