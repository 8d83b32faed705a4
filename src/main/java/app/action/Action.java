/*
 * Holds one action item as decoded from JSON by Gson, with each exposed field bound to the JSON
 * key named in its @SerializedName. A nested action can sit in button, so actions form a tree as
 * deep as the JSON nests them. Besides the getters, the only setters are for text, type and the
 * local flagged mark.
 */
package app.action;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.Poi;

import java.io.Serializable;
import java.util.List;

public class Action implements Serializable {

    /**
     * Filled from the JSON key id, not from actionId, which is a separate numeric field with its
     * own key.
     */
    @SerializedName("id")
    @Expose
    private String key;

    @SerializedName("type")
    @Expose
    private ActionType type;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("actionId")
    @Expose
    private Integer actionId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * The list forms of description and publicInfoUrl arrive under their own keys, so the single
     * form and the list form can each be null independently.
     */
    @SerializedName("descriptionArr")
    @Expose
    private List<String> descriptions;

    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;

    @SerializedName("publicUrlIcon")
    @Expose
    private String publicIconUrl;

    @SerializedName("publicUrlInfo")
    @Expose
    private String publicInfoUrl;

    @SerializedName("publicUrlInfoArr")
    @Expose
    private List<String> publicInfoUrls;

    @SerializedName("infoImgUrl")
    @Expose
    private String infoImageUrl;

    @SerializedName("userid")
    @Expose
    private Long userId;

    @SerializedName("button")
    @Expose
    private Action button;

    @SerializedName("poi")
    @Expose
    private Poi poi;

    /**
     * Client-side mark: it is transient, so both Gson and Java serialization skip it, and null
     * means setFlagged was never called or was called with null.
     */
    private transient Boolean flagged = null;

    public Action getButton() {
        return button;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes this list changes the action
     * too.
     */
    public List<String> getDescriptions() {
        return descriptions;
    }

    public String getKey() {
        return key;
    }

    public String getInfoImageUrl() {
        return infoImageUrl;
    }

    public String getName() {
        return name;
    }

    public Poi getPoi() {
        return poi;
    }

    public String getPublicInfoUrl() {
        return publicInfoUrl;
    }

    public List<String> getPublicInfoUrls() {
        return publicInfoUrls;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public String getText() {
        return text;
    }

    public ActionType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Long getUserId() {
        return userId;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(ActionType type) {
        this.type = type;
    }
}
