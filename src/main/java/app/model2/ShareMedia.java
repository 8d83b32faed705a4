/*
 * One media item of a post: server URLs, a local path, pixel sizes, compression choice, checksums,
 * edits and upload status. Identity for equals and hashCode is picked in order: shareMediaId, then
 * a non-empty awsId, then the object itself. Share.addMedia, Share.removeMedia and list lookups
 * rely on that order. The checksum list, edits and upload status are created on first read, so
 * those getters never return null. clone copies fields shallowly.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.fileid.FileChecksum;
import app.compress.CompressPreset;

import org.threeten.bp.OffsetDateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ShareMedia implements Serializable, Cloneable {
    @Expose
    @SerializedName("shareMediaId")
    private Long shareMediaId;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;

    @Expose
    @SerializedName("timelineUrl")
    private String timelineUrl;

    @Expose
    @SerializedName("fullVideoUrl")
    private String fullVideoUrl;

    @Expose
    @SerializedName("timelineVideoUrl")
    private String timelineVideoUrl;

    /**
     * Starts as NO_COMPRESSION unless set or given in JSON.
     */
    @Expose
    @SerializedName("compressOpt")
    private CompressPreset compressOption = CompressPreset.NO_COMPRESSION;

    @Expose
    @SerializedName("type")
    private ShotType type;

    @Expose
    @SerializedName("isPending")
    private boolean pending;

    @Expose
    @SerializedName("location")
    private GeoPoint location;

    @Expose
    @SerializedName("gpsDetails")
    private GpsDetails gpsDetails;

    @Expose
    @SerializedName("mediadate")
    private OffsetDateTime mediaDate;

    @Expose
    @SerializedName("width")
    private int width;

    @Expose
    @SerializedName("originalWidth")
    private int originalWidth;

    @Expose
    @SerializedName("originalHeight")
    private int originalHeight;

    @Expose
    @SerializedName("localMediaUrl")
    private String localMediaUrl;

    @Expose
    @SerializedName("height")
    private int height;

    @Expose
    @SerializedName("publicId")
    @Deprecated
    private String publicId;

    @Expose
    @SerializedName("awsId")
    private String awsId;

    @Expose
    @SerializedName("publicUrl")
    private String publicUrl;

    @Expose
    @SerializedName("compressionTime")
    private long compressionTime;

    @Expose
    @SerializedName("fileCSList")
    private List<FileChecksum> fileCSList;

    @Expose
    @SerializedName("metadata")
    private HashMap<String, Object> metadata;

    @Expose
    @SerializedName("mediaProperty")
    private ShotEdits mediaProperty;

    @Expose
    @SerializedName("uploadStatus")
    private UploadStatus uploadStatus;

    @Expose
    @SerializedName("isFromGallery")
    private boolean fromGallery;

    /**
     * Transient, so neither Java serialization nor Gson's default settings keep it.
     */
    private transient boolean localOnly;

    public int getWidth() {
        return width;
    }

    public boolean isFromGallery() {
        return fromGallery;
    }

    /**
     * Either the shown size or the original size being wider than tall is enough. Example: width
     * 1080 and height 1920 with original 4000 by 3000 gives true. Equal sides count as not wider.
     */
    public boolean isLandscape() {
        return width > height || originalWidth > originalHeight;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    /**
     * Only checks for null, so an empty awsId still counts here though equals and hashCode ignore
     * it.
     */
    public boolean hasAwsId() {
        return awsId != null;
    }

    public void setAwsId(String awsId) {
        this.awsId = awsId;
    }

    public void setCompressOption(CompressPreset compressOption) {
        this.compressOption = compressOption;
    }

    public void setCompressionTime(long compressionTime) {
        this.compressionTime = compressionTime;
    }

    public void setFileCSList(List<FileChecksum> fileCSList) {
        this.fileCSList = fileCSList;
    }

    public void setFromGallery(boolean fromGallery) {
        this.fromGallery = fromGallery;
    }

    public void setGpsDetails(GpsDetails gpsDetails) {
        this.gpsDetails = gpsDetails;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLocalMediaUrl(String localMediaUrl) {
        this.localMediaUrl = localMediaUrl;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public void setMediaDate(OffsetDateTime mediaDate) {
        this.mediaDate = mediaDate;
    }

    public void setMetadata(HashMap<String, Object> metadata) {
        this.metadata = metadata;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public void setShareMediaId(Long shareMediaId) {
        this.shareMediaId = shareMediaId;
    }

    public void setType(ShotType type) {
        this.type = type;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Matches by FileChecksum.equals through indexOf, replacing a match in place or appending.
     * getFileCSList creates the list when it is missing.
     */
    public void addFileCs(FileChecksum fileCs) {
        int index = getFileCSList().indexOf(fileCs);
        if (index < 0) {
            getFileCSList().add(fileCs);
        } else {
            getFileCSList().set(index, fileCs);
        }
    }

    /**
     * Object.clone copies field references, so the copy shares fileCSList, metadata, mediaProperty
     * and uploadStatus with the original. Clearing the copy's upload status clears the original's
     * as well.
     */
    @Override
    public ShareMedia clone() throws CloneNotSupportedException {
        return (ShareMedia) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ShareMedia)) {
            return false;
        }
        ShareMedia other = (ShareMedia) obj;
        // Prefer the server id; fall back to the uploaded file id when neither has one.
        if (shareMediaId != null || other.getShareMediaId() != null) {
            // If only one side has a shareMediaId the result is false without looking at awsId.
            // Example: (5, "x") against (null, "x") is not equal.
            return Objects.equals(shareMediaId, other.getShareMediaId());
        }
        // Null and empty awsId both count as absent. When one side has "x" and the other has an
        // empty string, Objects.equals gives false.
        if ((awsId != null && !awsId.isEmpty()) || (other.getAwsId() != null && !other.getAwsId().isEmpty())) {
            return Objects.equals(awsId, other.getAwsId());
        }
        // With no ids on either side, only the same instance is equal.
        return this == other;
    }

    /**
     * Follows the same order as equals, so items equal by shareMediaId or by awsId hash alike.
     * Setting an id later changes the hash, so ids should be set before the item goes into a
     * hash-based collection.
     */
    @Override
    public int hashCode() {
        if (shareMediaId != null) {
            return shareMediaId.hashCode();
        }
        if (awsId != null && !awsId.isEmpty()) {
            return awsId.hashCode();
        }
        return System.identityHashCode(this);
    }

    public String getAwsId() {
        return awsId;
    }

    public CompressPreset getCompressOption() {
        return compressOption;
    }

    public long getCompressionTime() {
        return compressionTime;
    }

    public List<FileChecksum> getFileCSList() {
        if (fileCSList == null) {
            fileCSList = new ArrayList<>();
        }
        return fileCSList;
    }

    public String getFullVideoUrl() {
        return fullVideoUrl;
    }

    public GpsDetails getGpsDetails() {
        return gpsDetails;
    }

    public int getHeight() {
        return height;
    }

    public String getLocalMediaUrl() {
        return localMediaUrl;
    }

    public GeoPoint getLocation() {
        return location;
    }

    /**
     * Creates and keeps an empty ShotEdits on first read.
     */
    public ShotEdits getMediaProperty() {
        if (mediaProperty == null) {
            mediaProperty = new ShotEdits();
        }
        return mediaProperty;
    }

    public OffsetDateTime getMediaDate() {
        return mediaDate;
    }

    public HashMap<String, Object> getMetadata() {
        return metadata;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public Long getShareMediaId() {
        return shareMediaId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTimelineUrl() {
        return timelineUrl;
    }

    public ShotType getType() {
        return type;
    }

    /**
     * Creates and keeps an empty UploadStatus on first read, so Share.getActiveUploadStatus and
     * clearUploadState can call through it without null checks.
     */
    public UploadStatus getUploadStatus() {
        if (uploadStatus == null) {
            uploadStatus = new UploadStatus();
        }
        return uploadStatus;
    }

    public String getUrl() {
        return url;
    }
}
