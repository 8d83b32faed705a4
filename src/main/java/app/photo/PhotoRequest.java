/*
 * Request body pairing a code with a photoAwsId, serialized by Gson under those key names. code
 * can be read back, while photoAwsId can only be set.
 */
package app.photo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoRequest implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("photoAwsId")
    @Expose
    private String photoAwsId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPhotoAwsId(String photoAwsId) {
        this.photoAwsId = photoAwsId;
    }

}
