/*
 * Outgoing description of a Poi share: its id, label, privacy level and an optional GeoCircle.
 * Setters cover the id, label and privacy only, so circle stays null unless filled by Gson.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.GeoCircle;

import java.io.Serializable;

public class PoiShare implements Serializable {

    @Expose
    @SerializedName("poiid")
    private Long poiId;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("privacy")
    private PrivacyLevel privacy;

    @Expose
    @SerializedName("circle")
    private GeoCircle circle;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public void setPrivacy(PrivacyLevel privacy) {
        this.privacy = privacy;
    }
}
