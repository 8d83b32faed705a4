/*
 * Holds one compression setting, serialisable with Gson. The setting is either an FFmpeg argument
 * string for video or a JPEG quality for images, plus a target size for the longer side.
 */
package app.compress;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompressPreset implements Serializable {
    public static final CompressPreset NO_COMPRESSION = new CompressPreset("NONE", "", 0);
    @Expose
    @SerializedName("compressName")
    private String compressName;
    @Expose
    @SerializedName("compressCmd")
    private String compressCmd;
    @Expose
    @SerializedName("targetSize")
    private int targetSize;
    @Expose
    @SerializedName("imageQuality")
    private int imageQuality;

    /**
     * Video form: imageQuality stays 0.
     */
    public CompressPreset(String compressName, String compressCmd, int targetSize) {
        this.compressName = compressName;
        this.compressCmd = compressCmd;
        this.targetSize = targetSize;
    }

    /**
     * Image form: compressCmd stays null, so this form must not reach the FFmpeg path.
     */
    public CompressPreset(String compressName, int imageQuality, int targetSize) {
        this.compressName = compressName;
        this.imageQuality = imageQuality;
        this.targetSize = targetSize;
    }

    public String getCompressCmd() {
        return compressCmd;
    }

    public String getCompressName() {
        return compressName;
    }

    public int getImageQuality() {
        return imageQuality;
    }

    public int getTargetSize() {
        return targetSize;
    }
}
