/*
 * Upload credentials decoded from JSON: an access key id, a secret key, a session token and an
 * expiration time. There are no setters, so the values come only from Gson decoding, and each
 * getter returns null when its key was absent.
 */
package app.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.threeten.bp.OffsetDateTime;

public class UploadCredentials implements Serializable {

    @SerializedName("accessKeyId")
    @Expose
    private String accessKeyId;

    @SerializedName("secretKey")
    @Expose
    private String secretKey;

    @SerializedName("sessionToken")
    @Expose
    private String sessionToken;

    @SerializedName("expiration")
    @Expose
    private OffsetDateTime expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
