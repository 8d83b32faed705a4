/*
 * Minimal Poi reference of an id and a display name, parsed from "poiid" and "prettyName" or built
 * with the two-argument constructor. getId and getName return the same fields as getPoiId and
 * getPrettyName, and only the name can change after construction.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PoiSummary implements Serializable {

    @Expose
    @SerializedName("poiid")
    private Long poiId;

    @Expose
    @SerializedName("prettyName")
    private String prettyName;

    public PoiSummary() {
    }

    public Long getPoiId() {
        return poiId;
    }

    public String getPrettyName() {
        return prettyName;
    }

    public void setPrettyName(String prettyName) {
        this.prettyName = prettyName;
    }

    public PoiSummary(Long poiId, String prettyName) {
        this.poiId = poiId;
        this.prettyName = prettyName;
    }

    public Long getId() {
        return poiId;
    }

    public String getName() {
        return prettyName;
    }
}
