package app.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Error body of a failed call: {"errorCode":"…","errorMessage":"…","redirectUrl":"…"}; redirectUrl
 * is set for the web checkpoints only.
 */
public class ErrorResponse implements Serializable {

    @Expose
    @SerializedName("errorCode")
    private String errorCode;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    @Expose
    @SerializedName("redirectUrl")
    private String redirectUrl;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
