/*
 * Gson-mapped media item for a shot: a coordinate, size, id, media type, upload date as a raw
 * string, and two URLs. Several getters are aliases: getType and getMediaType return the same
 * field, getPrimaryUrl and getFullUrl return publicUrl, and getMediaUrl and getFallbackUrl return
 * url. getCoverUrl combines the two URLs.
 */
package app.model.shot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.GeoPoint;

import java.io.Serializable;

public class ShotMedia implements Serializable {
    @Expose
    @SerializedName("coordinate")
    private GeoPoint coordinate;

    @Expose
    @SerializedName("height")
    private Integer height;

    @Expose
    @SerializedName("shotId")
    private Integer shotId;

    @Expose
    @SerializedName("type")
    private MediaType type;

    /**
     * Kept as the raw JSON string; nothing here parses it into a date.
     */
    @Expose
    @SerializedName("uploadDate")
    private String uploadDate;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("publicUrl")
    private String publicUrl;

    @Expose
    @SerializedName("width")
    private Integer width;

    public String getPublicUrl() {
        return publicUrl;
    }

    public MediaType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setType(MediaType type) {

        this.type = type;
    }

    public void setUrl(String url) {

        this.url = url;
    }

    public MediaType getMediaType() {
        return type;
    }

    /**
     * The public (CDN) URL is the one shown first; the plain url is the fallback.
     */
    public String getCoverUrl() {
        // Example: with publicUrl null and url set, this returns url; if both are null it returns
        // null. An empty publicUrl is still non-null, so it is returned instead of url.
        return publicUrl != null ? publicUrl : url;
    }

    /**
     * Returns publicUrl even when it is null, unlike getCoverUrl, which falls back to url.
     */
    public String getPrimaryUrl() {
        return publicUrl;
    }

    public String getFullUrl() {
        return publicUrl;
    }

    public String getMediaUrl() {
        return url;
    }

    public String getFallbackUrl() {
        return url;
    }
}
