/*
 * Settings holder for one storage location. It holds a processed bucket and domain with full,
 * thumbnail and timeline key prefixes, plus a raw bucket, raw domain and raw prefix. StorageConfig
 * builds its default buckets through the setters, and Gson can replace them from JSON. Nothing
 * here is validated or defaulted, so any field never set stays null.
 */
package app.storage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Bucket implements Serializable {
    /**
     * StorageConfig sets this to "PRIVATE" or "PUBLIC". Like rawDomainName, it has a setter but no
     * getter.
     */
    @Expose
    @SerializedName("accessibility")
    private String accessibility;

    @Expose
    @SerializedName("bucketName")
    private String bucketName;

    @Expose
    @SerializedName("domainName")
    private String domainName;

    /**
     * Every prefix that StorageConfig assigns ends in "/". A bucket that was never given a
     * particular prefix returns null from that prefix's getter.
     */
    @Expose
    @SerializedName("fullPrefix")
    private String fullPrefix;

    @Expose
    @SerializedName("rawBucketName")
    private String rawBucketName;

    @Expose
    @SerializedName("rawDomainName")
    private String rawDomainName;

    @Expose
    @SerializedName("rawPrefix")
    private String rawPrefix;

    @Expose
    @SerializedName("thumbnailPrefix")
    private String thumbnailPrefix;

    @Expose
    @SerializedName("timelinePrefix")
    private String timelinePrefix;

    public String getBucketName() {
        return bucketName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getFullPrefix() {
        return fullPrefix;
    }

    public String getRawBucketName() {
        return rawBucketName;
    }

    public String getRawPrefix() {
        return rawPrefix;
    }

    public String getThumbnailPrefix() {
        return thumbnailPrefix;
    }

    public String getTimelinePrefix() {
        return timelinePrefix;
    }

    public void setAccessibility(String accessibility) {
        this.accessibility = accessibility;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setFullPrefix(String fullPrefix) {
        this.fullPrefix = fullPrefix;
    }

    public void setRawBucketName(String rawBucketName) {
        this.rawBucketName = rawBucketName;
    }

    public void setRawDomainName(String rawDomainName) {
        this.rawDomainName = rawDomainName;
    }

    public void setRawPrefix(String rawPrefix) {
        this.rawPrefix = rawPrefix;
    }

    public void setThumbnailPrefix(String thumbnailPrefix) {
        this.thumbnailPrefix = thumbnailPrefix;
    }

    public void setTimelinePrefix(String timelinePrefix) {
        this.timelinePrefix = timelinePrefix;
    }
}
