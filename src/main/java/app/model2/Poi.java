/*
 * Place record parsed by Gson, holding its ids, names, a Geometry area, an optional explicit
 * coordinate, an address GeoLocation, follow data, counts, the owning user and a media list.
 * getPoiCoordinate returns poiCoordinate when present and otherwise falls back to the geometry's
 * center, so at least one of the two must be non-null. getMedia and getMediaList return the same
 * list.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.ShortCount;
import app.model3.FollowStatus;
import app.model3.UserProfile;

import java.io.Serializable;
import java.util.List;

public class Poi implements Serializable {

    @Expose
    @SerializedName("poiid")
    private Long poiId;

    @Expose
    @SerializedName("geometry")
    private Geometry geometry;

    @Expose
    @SerializedName("poiName")
    private String poiName;

    @Expose
    @SerializedName("formattedName")
    private String formattedName;

    @Expose
    @SerializedName("placeid")
    private String placeId;

    @Expose
    @SerializedName("poiCoordinate")
    private GeoPoint poiCoordinate;

    @Expose
    @SerializedName("geoLocation")
    private GeoLocation geoLocation;

    /**
     * A boxed Boolean, so it is null, not false, when "verified" is missing.
     */
    @Expose
    @SerializedName("verified")
    private Boolean verified;

    @Expose
    @SerializedName("types")
    private List<String> types;

    /**
     * A boxed Long that is null when the key is absent; setFollowId can replace it after parsing.
     */
    @Expose
    @SerializedName("followid")
    private Long followId;

    @Expose
    @SerializedName("followCount")
    private Long followCount;

    @Expose
    @SerializedName("followStatus")
    private FollowStatus followStatus;

    @Expose
    @SerializedName("followerCount")
    private ShortCount followerCount;

    @Expose
    @SerializedName("peopleCount")
    private ShortCount peopleCount;

    @Expose
    @SerializedName("recentCount")
    private ShortCount recentCount;

    @Expose
    @SerializedName("user")
    private UserProfile user;

    @Expose
    @SerializedName("mediaList")
    private List<ShareMedia> mediaList;

    /**
     * A primitive double, so a missing "zoomLevel" key gives 0.0 until setZoomLevel overwrites it.
     */
    @Expose
    @SerializedName("zoomLevel")
    private double zoomLevel;

    public FollowStatus getFollowStatus() {
        return followStatus;
    }

    public ShortCount getFollowerCount() {
        return followerCount;
    }

    public Long getFollowId() {
        return followId;
    }

    public String getFormattedName() {
        return formattedName;
    }

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public List<ShareMedia> getMediaList() {
        return mediaList;
    }

    public ShortCount getPeopleCount() {
        return peopleCount;
    }

    public String getPlaceId() {
        return placeId;
    }

    public GeoPoint getPoiCoordinate() {
        // Example: a Poi parsed without "poiCoordinate" but with a BOUND geometry returns the
        // center of its bound; with both null this throws NullPointerException.
        return this.poiCoordinate == null ? geometry.getCenter() : this.poiCoordinate;
    }

    public String getPoiName() {
        return poiName;
    }

    public Long getPoiId() {
        return poiId;
    }

    public ShortCount getRecentCount() {
        return recentCount;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public void setFollowId(Long followId) {
        this.followId = followId;
    }

    /**
     * poiId, followId and zoomLevel are the only fields that can be changed after deserialization.
     */
    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public List<ShareMedia> getMedia() {
        return mediaList;
    }
}
