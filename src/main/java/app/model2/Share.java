/*
 * A feed post as Gson reads it from JSON, also serving as a map cluster item through getPosition,
 * getTitle and getSnippet. Server fields sit beside transient client state such as ad objects and
 * a selection flag. The post's media list is edited through addMedia and removeMedia, which match
 * items by ShareMedia.equals. Upload errors are found by getActiveUploadStatus, which checks the
 * post's own UploadStatus first and then each media item's. Some getters create empty objects on
 * first read, so they never return null. Two posts are equal only through a shared non-null
 * shareId.
 */
package app.model2;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.libraries.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import app.challenge.Challenge;
import app.fileid.FileChecksum;
import app.model.AdType;
import app.model.ShortCount;
import app.model.donation.Donation;
import app.model.shot.ShotPromo;
import app.model3.UserProfile;
import app.model4.PlaceDetails;
import app.model4.PostCategory;
import app.shot.HelpNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Share implements Serializable, ClusterItem {
    /**
     * The JSON key "id" lands in postId, while equals and hashCode use only shareId from
     * "shareid".
     */
    @Expose
    @SerializedName("id")
    private Long postId;

    @Expose
    @SerializedName("shareid")
    private Long shareId;

    @Expose
    @SerializedName("challenge")
    private Challenge challenge;

    @Expose
    @SerializedName("challengeId")
    private Long challengeId;

    @Expose
    @SerializedName("donation")
    private Donation donation;

    @Expose
    @SerializedName("donationId")
    private Long donationId;

    @Expose
    @SerializedName("shareType")
    private AdType shareType;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("uploadStatus")
    private UploadStatus uploadStatus;

    @Expose
    @SerializedName("titleLocation")
    private PlaceDetails titleLocation;

    @Expose
    @SerializedName("shotCodes")
    private List<HelpNode> shotCodes;

    @Expose
    @SerializedName("isTask")
    private boolean task;

    @Expose
    @SerializedName("tags")
    @Deprecated
    private List<String> tags;

    @Expose
    @SerializedName("user")
    private UserProfile user;

    @Expose
    @SerializedName("prettyTime")
    private String prettyTime;

    @Expose
    @SerializedName("privacy")
    private PrivacyLevel privacy;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("rank")
    private Integer rank;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("poiSummary")
    private PoiSummary poiSummary;

    @Expose
    @SerializedName("gpsDetails")
    private GpsDetails gpsDetails;

    /**
     * Boxed, so isOwned() hands back this Boolean object; it starts as false.
     */
    @Expose
    @SerializedName("isOwned")
    private Boolean isOwned = false;

    @Expose
    @SerializedName("location")
    private GeoPoint location;

    /**
     * The same map is returned by getInteractionCounts and getReactionCounts.
     */
    @Expose
    @SerializedName("interactioncounts")
    private Map<ReactionType, ShortCount> interactionCounts;

    @Expose
    @SerializedName("bodyComment")
    private Comment2 bodyComment;

    /**
     * Also returned by getReaction, so both getters always agree.
     */
    @Expose
    @SerializedName("interaction")
    private ReactionType interaction;

    @Expose
    @SerializedName("interactid")
    private Long interactId;

    @Expose
    @SerializedName("interactPrettyTime")
    private String interactPrettyTime;

    @Expose
    @SerializedName("comments")
    private List<Comment2> comments;

    @Expose
    @SerializedName("commentCount")
    private Integer commentCount;

    @Expose
    @SerializedName("favorite")
    private FeedAction favorite;

    /**
     * Written through setPendingFlag; there is no plain setPending on this class.
     */
    @Expose
    @SerializedName("isPending")
    private boolean pending = false;

    @Expose
    @SerializedName("wowable")
    private boolean wowable = true;

    @Deprecated
    @Expose
    @SerializedName("wowMade")
    private double wowMade;

    @Expose
    @SerializedName("wowMadeSC")
    private double wowMadeSc;

    @Expose
    @SerializedName("wowUnit")
    @Deprecated
    private double wowUnit;

    @Expose
    @SerializedName("wow")
    private WowState wow;

    @Expose
    @SerializedName("wowSc")
    private Double wowSc;

    @SerializedName(value = "mediaList")
    @Expose
    private List<ShareMedia> mediaList;

    @Expose
    @SerializedName("prize")
    private Double prize;

    @Deprecated
    @SerializedName("media")
    @Expose
    private ShareMedia media;

    @Expose
    @SerializedName("metadata")
    @Deprecated
    private HashMap<String, Object> metadata;

    @Expose
    @SerializedName("shotType")
    private PostCategory shotType;

    @Deprecated
    @SerializedName("fileCS")
    @Expose
    private FileChecksum fileCS;

    @Expose
    @SerializedName("expired")
    private boolean expired = false;

    @Expose
    @SerializedName("warningTitle")
    @Deprecated
    private String warningTitle;

    @Expose
    @SerializedName("warningMessage")
    @Deprecated
    private String warningMessage;

    @Expose
    @SerializedName("uploadResult")
    @Deprecated
    private String uploadResult;

    /**
     * Transient fields are left out of Java serialization and, under Gson's default modifier
     * exclusion, out of JSON too.
     */
    private transient ShotPromo adInfo;
    private boolean hidden = false;
    /**
     * Read by both isFlagged and isSelected.
     */
    private transient boolean flagged;
    private transient UnifiedNativeAd unifiedNativeAd;

    public Double getPrize() {
        return prize;
    }

    @Expose
    @SerializedName("LIKESCORE")
    private Integer likeScore;

    private transient NativeAd nativeAd;

    public ShotPromo getAdInfo() {
        return adInfo;
    }

    public AdType getShareType() {
        return shareType;
    }

    public Long getShareId() {
        return shareId;
    }

    /**
     * Creates and stores an empty list on first read, so callers can add to the returned list and
     * later calls see those additions.
     */
    public List<HelpNode> getShotCodes() {
        if (shotCodes == null) {
            shotCodes = new ArrayList<>();
        }
        return shotCodes;
    }

    public PostCategory getShotType() {
        return shotType;
    }

    @Deprecated
    public List<String> getTags() {
        return tags;
    }

    public PlaceDetails getTitleLocation() {
        return titleLocation;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    /**
     * After the first call a status object always exists, so a null stored by
     * setUploadStatus(null) is replaced on the next read.
     */
    public UploadStatus getUploadStatus() {
        if (uploadStatus == null) {
            uploadStatus = new UploadStatus();
        }
        return uploadStatus;
    }

    public UserProfile getUser() {
        return user;
    }

    public WowState getWow() {
        return wow;
    }

    public double getWowMadeSc() {
        return wowMadeSc;
    }

    public Double getWowSc() {
        return wowSc;
    }

    /**
     * A media item counts as ready when its awsId is non-null, so an empty string still passes
     * here even though ShareMedia.equals treats it as absent. An empty list gives true. A null
     * list throws. Example: two items with awsId "a" and null give false.
     */
    public boolean isAllMediaReady() {
        for (ShareMedia media : mediaList) {
            if (!media.hasAwsId()) {
                return false;
            }
        }
        return true;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isTask() {
        return task;
    }

    public boolean isWowable() {
        return wowable;
    }

    /**
     * List.remove drops the first element equal by ShareMedia.equals: same shareMediaId, else same
     * non-empty awsId, else the same instance.
     */
    public void removeMedia(ShareMedia media) {
        if (mediaList != null) {
            mediaList.remove(media);
        }
    }

    public void setBodyComment(Comment2 bodyComment) {
        this.bodyComment = bodyComment;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setChallengeId(Long challengeId) {
        this.challengeId = challengeId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDonation(Donation donation) {
        this.donation = donation;
    }

    /**
     * Replaces a matching item in place so its list position is kept, and otherwise appends; the
     * list is created on first use. Example: with [A(shareMediaId 5)], adding B(shareMediaId 5)
     * puts B at index 0 and the size stays 1.
     */
    public void addMedia(ShareMedia media) {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        // Matching uses ShareMedia.equals. A media with neither a shareMediaId nor a non-empty
        // awsId matches only itself, so any other such media is appended.
        int index = mediaList.indexOf(media);
        if (index < 0) {
            this.mediaList.add(media);
        } else {
            mediaList.set(index, media);
        }
    }

    public void setDonationId(Long donationId) {
        this.donationId = donationId;
    }

    /**
     * An error on the post itself wins over media errors. Otherwise the first media item with a
     * non-empty error code in list order is chosen, and null means no error anywhere. Reading each
     * item's status creates one where it was missing.
     */
    public UploadStatus getActiveUploadStatus() {
        if (getUploadStatus().hasError()) {
            return getUploadStatus();
        }
        if (mediaList != null) {
            for (ShareMedia item : mediaList) {
                if (item.getUploadStatus().hasError()) {
                    return item.getUploadStatus();
                }
            }
        }
        return null;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Media statuses are cleared before the post's own, and getMediaList must not be null here.
     * UploadStatus.clear resets the error and warning texts but not uploadState.
     */
    public void clearUploadState() {
        for (ShareMedia media : getMediaList()) {
            media.getUploadStatus().clear();
        }
        getUploadStatus().clear();
    }

    public void setGpsDetails(GpsDetails gpsDetails) {
        this.gpsDetails = gpsDetails;
    }

    public Comment2 getBodyComment() {
        return bodyComment;
    }

    public void setInteractPrettyTime(String interactPrettyTime) {
        this.interactPrettyTime = interactPrettyTime;
    }

    public void setInteraction(ReactionType interaction) {
        this.interaction = interaction;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public Long getChallengeId() {
        return challengeId;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public Integer getRank() {
        return rank;
    }

    /**
     * Stores the caller's list itself, so addMedia and removeMedia later change that same list.
     */
    public void setMediaList(List<ShareMedia> mediaList) {
        this.mediaList = mediaList;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public List<Comment2> getComments() {
        return comments;
    }

    public void setPendingFlag(boolean pending) {
        this.pending = pending;
    }

    public Donation getDonation() {
        return donation;
    }

    public void setPoiSummary(PoiSummary poiSummary) {
        this.poiSummary = poiSummary;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setPrettyTime(String prettyTime) {
        this.prettyTime = prettyTime;
    }

    @Deprecated
    public FileChecksum getFileCS() {
        return fileCS;
    }

    public void setPrivacy(PrivacyLevel privacy) {
        this.privacy = privacy;
    }

    public GpsDetails getGpsDetails() {
        return gpsDetails;
    }

    public void setAdInfo(ShotPromo adInfo) {
        this.adInfo = adInfo;
    }

    public String getInteractPrettyTime() {
        return interactPrettyTime;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public Long getInteractId() {
        return interactId;
    }

    public void setShareType(AdType shareType) {
        this.shareType = shareType;
    }

    public ReactionType getInteraction() {
        return interaction;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    public Map<ReactionType, ShortCount> getInteractionCounts() {
        return interactionCounts;
    }

    public void setShotCodes(List<HelpNode> shotCodes) {
        this.shotCodes = shotCodes;
    }

    public Integer getLikeScore() {
        return likeScore;
    }

    @Deprecated
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Deprecated
    public ShareMedia getMedia() {
        return media;
    }

    public void setTitleLocation(PlaceDetails titleLocation) {
        this.titleLocation = titleLocation;
    }

    public List<ShareMedia> getMediaList() {
        return mediaList;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    @Deprecated
    public HashMap<String, Object> getMetadata() {
        return metadata;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public Boolean isOwned() {
        return isOwned;
    }

    public void setWow(WowState wow) {
        this.wow = wow;
    }

    public PoiSummary getPoiSummary() {
        return poiSummary;
    }

    public void setWowMadeSc(double wowMadeSc) {
        this.wowMadeSc = wowMadeSc;
    }

    public String getPrettyTime() {
        return prettyTime;
    }

    /**
     * Equality rests only on the other post's shareId being non-null and equal to this one. A post
     * whose shareId is null is therefore not equal to itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            Share other = (Share) obj;
            return other.getShareId()!=null && other.getShareId().equals(this.shareId);
        } else {
            return false;
        }
    }

    /**
     * Returns 0 for a null shareId and otherwise the id's hash, so posts equal by shareId share a
     * hash.
     */
    @Override
    public int hashCode() {
        return shareId == null ? 0 : shareId.hashCode();
    }

    /**
     * A new LatLng is built from location on every call, so location must be set before the post
     * is placed on a map.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(location.getLat(), location.getLon());
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * No marker snippet is supplied.
     */
    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * Returns the same GeoPoint as getLocation, without converting to LatLng.
     */
    public GeoPoint getMapPoint() {
        return location;
    }

    /**
     * Same value as getRank.
     */
    public Integer getPriority() {
        return rank;
    }

    public ReactionType getReaction() {
        return interaction;
    }

    public Map<ReactionType, ShortCount> getReactionCounts() {
        return interactionCounts;
    }

    /**
     * Selection state in a pick list (the transient flagged value).
     */
    public boolean isSelected() {
        return flagged;
    }
}
