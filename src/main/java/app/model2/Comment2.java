/*
 * Carries one comment as returned by the server, mapped field by field from JSON by Gson, with the
 * UI's reply list and reply adapter kept in transient fields. The owned, liked, deletable and
 * hasNext flags default to false when their keys are absent. getCompactTime shortens the server's
 * prettyTime text for display, while setCompactTime and getTime write and read that same raw
 * field.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.ShortCount;
import app.model3.UserProfile;
import co.welmevia.adapter.CommentReplyAdapter;

import java.io.Serializable;
import java.util.List;

public class Comment2 implements Serializable {

    @Expose
    @SerializedName("commentid")
    private Long id;

    @Expose
    @SerializedName("parentId")
    private Long parentId;

    @Expose
    @SerializedName("replyCount")
    private Long replyCount;

    @Expose
    @SerializedName("user")
    private UserProfile user;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("date")
    private org.threeten.bp.OffsetDateTime date;

    @Expose
    @SerializedName("likeCount")
    private ShortCount likeCount;

    @Expose
    @SerializedName("prettyTime")
    private String prettyTime;

    @Expose
    @SerializedName("location")
    private GeoPoint location;

    @Expose
    @SerializedName("remainingCount")
    private Long remainingCount;

    /**
     * Both transient fields are skipped by Gson by default and by Java serialization, so replies
     * and adapterState start null after parsing and must be filled by the caller.
     */
    private transient List<Comment2> replies;
    private transient CommentReplyAdapter adapterState;


    @Expose
    @SerializedName("isOwned")
    private boolean owned = false;
    // Is Comment liked by current User.

    @Expose
    @SerializedName("isLiked")
    private boolean liked = false;
    // Comment can be deleted by User.

    @Expose
    @SerializedName("canDelete")
    private boolean deletable = false;

    @Expose
    @SerializedName("hasNext")
    private boolean hasNext = false;

    public CommentReplyAdapter getAdapterState() {
        return adapterState;
    }

    public List<Comment2> getReplies() {
        return replies;
    }

    public Long getId() {
        return id;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public ShortCount getLikeCount() {
        return likeCount;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * Each replace is literal, case-sensitive and needs the leading space, so "2 Hour" becomes
     * "2H" and "3 Day" becomes "3D" while "2 hours" stays as it is; the " Second" step leaves "
     * Millisecond" alone because no space precedes its "Second". prettyTime must be non-null, or
     * this throws NullPointerException.
     */
    public String getCompactTime() {
        return prettyTime.replace(" Week", "W")
                .replace(" Day", "D")
                .replace(" Minute", "M")
                .replace(" Second", "S")
                .replace(" Hour", "H")
                .replace(" Millisecond", "Ms");
    }
    public Long getRemainingCount() {
        return remainingCount;
    }

    public Long getReplyCount() {
        return replyCount;
    }

    public String getText() {
        return text;
    }

    public UserProfile getUser() {
        return user;
    }
    public boolean isDeletable() {
        return deletable;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setAdapterState(CommentReplyAdapter adapterState) {
        this.adapterState = adapterState;
    }

    public void setReplies(List<Comment2> replies) {
        this.replies = replies;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikeCount(ShortCount likeCount) {
        this.likeCount = likeCount;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * Despite the name, stores the uncompressed text; getCompactTime shortens it on every call and
     * getTime returns it unchanged.
     */
    public void setCompactTime(String prettyTime) {
        this.prettyTime = prettyTime;
    }

    public void setReplyCount(Long replyCount) {
        this.replyCount = replyCount;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public String getTime() {
        return prettyTime;
    }
}
