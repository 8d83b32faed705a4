/*
 * Groups a publicId, a token and a nested UploadCredentials object decoded from one JSON response.
 * getCredentials returns null when the credentials key is absent, so callers must check it before
 * reading any keys.
 */
package app.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadSession implements Serializable {

    @SerializedName("publicId")
    @Expose
    private String publicId;

    @SerializedName("credentials")
    @Expose
    private UploadCredentials credentials;

    @SerializedName("token")
    @Expose
    private String token;

    public String getPublicId() {
        return publicId;
    }

    public UploadCredentials getCredentials() {
        return credentials;
    }

    public String getToken() {
        return token;
    }
}
