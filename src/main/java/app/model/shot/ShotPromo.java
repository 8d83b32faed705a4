/*
 * Gson-mapped promotion entry holding an id, promo text, status, an Action and a ShotMedia under
 * the media key. getText and getContent are aliases of getPromoText and getMedia. getCoverUrl
 * passes on the media's own cover rule, which prefers publicUrl over url. status has no accessor.
 */
package app.model.shot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.action.Action;

import java.io.Serializable;

public class ShotPromo implements Serializable {
    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("promoText")
    private String promoText;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("action")
    private Action action;

    /**
     * The JSON key is media, but the field is named mediaShot; setMedia and getMedia both use it.
     */
    @Expose
    @SerializedName("media")
    private ShotMedia mediaShot;

    /**
     * Primitive, so it is false when the key is absent.
     */
    @Expose
    @SerializedName("visibleMediaDetail")
    private boolean visibleMediaDetail;

    public Action getAction() {
        return action;
    }

    public Integer getId() {
        return id;
    }

    public ShotMedia getMedia() {
        return mediaShot;
    }

    public String getPromoText() {
        return promoText;
    }

    public boolean isVisibleMediaDetail() {
        return visibleMediaDetail;
    }

    public void setAction(Action action) {

        this.action = action;
    }
    public void setMedia(ShotMedia media) {

        this.mediaShot = media;
    }

    public void setPromoText(String promoText) {

        this.promoText = promoText;
    }

    public String getText() {
        return promoText;
    }

    public ShotMedia getContent() {
        return mediaShot;
    }

    public String getCoverUrl() {
        // Returns null when no media was parsed, instead of throwing; otherwise it returns
        // ShotMedia.getCoverUrl.
        return mediaShot == null ? null : mediaShot.getCoverUrl();
    }
}
