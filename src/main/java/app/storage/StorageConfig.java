/*
 * Client-side storage settings: five Bucket entries plus a region and three access key strings.
 * The no-argument constructor fills every bucket with fixed production values, so a bare instance
 * already has usable locations. Gson runs that constructor before reading JSON and then replaces
 * each field whose key is present. A bucket object in the JSON replaces the whole default Bucket
 * instead of merging into it, so any keys that object omits become null.
 */
package app.storage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StorageConfig implements Serializable {

    @Expose
    @SerializedName("checkpoint")
    private Bucket checkpoint;

    @Expose
    @SerializedName("images")
    private Bucket images;

    @Expose
    @SerializedName("profile")
    private Bucket profile;

    @Expose
    @SerializedName("videos")
    private Bucket videos;

    @Expose
    @SerializedName("publics")
    private Bucket publics;

    /**
     * region and the three key strings have no defaults and stay null unless JSON supplies them.
     */
    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("signingKeyName")
    private String signingKeyName;

    @Expose
    @SerializedName("signingKeyValue")
    private String signingKeyValue;

    @Expose
    @SerializedName("stsAccessKey")
    private String stsAccessKey;

    /**
     * The buckets set different fields. checkpoint and publics get no full, thumbnail or timeline
     * prefix, profile gets no timeline prefix, and publics gets no raw bucket name, so those
     * getters return null.
     */
    public StorageConfig() {
        checkpoint = new Bucket();
        checkpoint.setAccessibility("PRIVATE");
        checkpoint.setBucketName("wa_checkpoint");
        checkpoint.setDomainName("ch.storage.example");
        checkpoint.setRawBucketName("wa_checkpoint");
        checkpoint.setRawPrefix("production/checkpoint/raw/");

        // images, profile and videos share one processed bucket and domain and are kept apart only
        // by their key prefixes. images and profile also share a raw bucket and raw domain, while
        // videos has its own.
        images = new Bucket();
        images.setAccessibility("PRIVATE");
        images.setBucketName("wa_derived");
        images.setDomainName("cdn.storage.example");
        images.setFullPrefix("production/shots/images/full/");
        images.setRawBucketName("wa_image_raw");
        images.setRawDomainName("img.storage.example");
        images.setRawPrefix("production/shots/images/raw/");
        images.setThumbnailPrefix("production/shots/images/thumbnail/");
        images.setTimelinePrefix("production/shots/images/timeline/");

        profile = new Bucket();
        profile.setAccessibility("PRIVATE");
        profile.setBucketName("wa_derived");
        profile.setDomainName("cdn.storage.example");
        profile.setFullPrefix("production/profiles/full/");
        profile.setRawBucketName("wa_image_raw");
        profile.setRawDomainName("img.storage.example");
        profile.setRawPrefix("production/profiles/raw/");
        profile.setThumbnailPrefix("production/profiles/thumbnail/");


        videos = new Bucket();
        videos.setAccessibility("PRIVATE");
        videos.setBucketName("wa_derived");
        videos.setDomainName("cdn.storage.example");
        videos.setFullPrefix("production/shots/videos/full/");
        videos.setRawBucketName("wa_video_raw");
        videos.setRawDomainName("vid.storage.example");
        videos.setRawPrefix("production/shots/videos/raw/");
        videos.setThumbnailPrefix("production/shots/videos/thumbnail/");
        videos.setTimelinePrefix("production/shots/videos/timeline/");

        // The only bucket marked PUBLIC. It has no getter here, and neither do signingKeyName or
        // signingKeyValue.
        publics = new Bucket();
        publics.setAccessibility("PUBLIC");
        publics.setBucketName("wa_public");
        publics.setDomainName("static.storage.example");
        publics.setRawPrefix("production/static/poi/");

    }

    public Bucket getCheckpoint() {
        return checkpoint;
    }

    public Bucket getImages() {
        return images;
    }

    public Bucket getProfile() {
        return profile;
    }

    public String getRegion() {
        return region;
    }

    public String getStsAccessKey() {
        return stsAccessKey;
    }

    public Bucket getVideos() {
        return videos;
    }
}
