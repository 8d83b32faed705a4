/*
 * Records how an upload of a post or a media item ended: an error code, a numeric state and a
 * warning title and message. hasError needs a non-empty code. hasBlockingError only sets aside
 * codes that begin with "SHOT_DELETABLE".
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadStatus implements Serializable {
    @Expose
    @SerializedName("uploadErrorCode")
    private String uploadErrorCode;

    @Expose
    @SerializedName("uploadState")
    private int uploadState = 0;

    @Expose
    @SerializedName("warningTitle")
    private String warningTitle;

    @Expose
    @SerializedName("warningMessage")
    private String warningMessage;

    /**
     * uploadState keeps its value; only the error code and warning texts are reset.
     */
    public void clear() {
        uploadErrorCode = null;
        warningTitle = null;
        warningMessage = null;
    }

    public int getUploadState() {
        return uploadState;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public String getWarningTitle() {
        return warningTitle;
    }

    public boolean hasError() {
        return uploadErrorCode != null && !uploadErrorCode.isEmpty();
    }

    /**
     * The upload queue skips a status that ended with an error code until a retry clears it.
     */
    public boolean isCompleted() {
        return hasError();
    }

    /**
     * Example: "SHOT_DELETABLE_X" gives false, any other non-null code gives true, and a null code
     * gives false.
     */
    public boolean hasBlockingError() {
        return uploadErrorCode != null && !uploadErrorCode.startsWith("SHOT_DELETABLE");
    }

    public void setUploadErrorCode(String uploadErrorCode) {
        this.uploadErrorCode = uploadErrorCode;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    public void setWarningTitle(String warningTitle) {
        this.warningTitle = warningTitle;
    }

}
