/*
 * Edit settings for a photo or video shot: filter name, brightness, contrast, saturation, a face
 * count, and video trim positions and durations, mapped by Gson. Defaults are brightness 0,
 * contrast and saturation 1, a maximum duration of 0 and -1 for every other numeric field, so -1
 * marks a value that was never set or parsed. Several accessors are aliases: getVideoLength,
 * setVideoLength and getDuration all use videoOriginalDuration, and getStartTime and getEndTime
 * return the trim start and end.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class ShotEdits implements Serializable {

    @Expose
    @SerializedName("filterName")
    private String filterName;

    @Expose
    @SerializedName("brightness")
    private float brightness = 0;
    @Expose
    @SerializedName("contrast")
    private float contrast = 1;
    @Expose
    @SerializedName("saturation")
    private float saturation = 1;

    @Expose
    @SerializedName("faceCount")
    private int faceCount = -1;
    /**
     * Trim start
     */
    @Expose
    @SerializedName("videoStartPosition")
    private int videoStartPosition = -1;
    /**
     * Trim end
     */
    @Expose
    @SerializedName("videoEndPosition")
    private int videoEndPosition = -1;
    /**
     * User's shot maximum duration.
     */
    @Expose
    @SerializedName("videoMaxDuration")
    private int videoMaxDuration = 0;
    /**
     * Backs five accessors (getVideoOriginalDuration, getVideoLength, getDuration, setVideoLength
     * and setVideoOriginalDuration), so writing through either setter changes what all three
     * getters return.
     */
    @Expose
    @SerializedName("videoOriginalDuration")
    private int videoOriginalDuration = -1;
    /**
     * Final duration
     */
    @Expose
    @SerializedName("videoDuration")
    private double videoDuration = -1;
    /**
     * Order of the shot type chosen for the shot, and the trim editor's playback position (ms).
     */
    private int shotIndex;
    /**
     * Transient, so Gson by default and Java serialization skip it and it is 0 after the object is
     * restored; it is only set here and has no getter.
     */
    private transient int currentPosition;

    public void setShotIndex(int shotIndex) {
        this.shotIndex = shotIndex;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public String getFilterName() {
        return filterName;
    }

    public float getSaturation() {
        return saturation;
    }

    public double getVideoDuration() {
        return videoDuration;
    }

    public int getVideoEndPosition() {
        return videoEndPosition;
    }

    public int getVideoMaxDuration() {
        return videoMaxDuration;
    }

    public int getVideoOriginalDuration() {
        return videoOriginalDuration;
    }

    /**
     * The recorded length in ms (the same value as getVideoOriginalDuration).
     */
    public int getVideoLength() {
        return videoOriginalDuration;
    }

    public void setVideoLength(int videoLength) {
        this.videoOriginalDuration = videoLength;
    }

    public int getDuration() {
        return videoOriginalDuration;
    }

    /**
     * Both return the raw trim positions, -1 until set or parsed.
     */
    public int getStartTime() {
        return videoStartPosition;
    }

    public int getEndTime() {
        return videoEndPosition;
    }

    public int getVideoStartPosition() {
        return videoStartPosition;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    /**
     * videoDuration is a double while the other durations are ints, and nothing here derives it
     * from the trim positions, so callers must set it to match them.
     */
    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoEndPosition(int videoEndPosition) {
        this.videoEndPosition = videoEndPosition;
    }

    public void setVideoMaxDuration(int videoMaxDuration) {
        this.videoMaxDuration = videoMaxDuration;
    }

    public void setVideoOriginalDuration(int videoOriginalDuration) {
        this.videoOriginalDuration = videoOriginalDuration;
    }

    public void setVideoStartPosition(int videoStartPosition) {
        this.videoStartPosition = videoStartPosition;
    }
}
