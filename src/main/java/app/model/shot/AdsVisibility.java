/*
 * Gson-mapped flags for ad display: one general flag plus two variants keyed adsVisibilityCH and
 * adsVisibilityMD, whose Java names use different casing. All three are read-only from code.
 */
package app.model.shot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsVisibility implements Serializable {
    /**
     * The initializer makes each flag false whenever the JSON leaves its key out.
     */
    @Expose
    @SerializedName("adsVisibility")
    private boolean adsVisibility = false;

    @Expose
    @SerializedName("adsVisibilityCH")
    private boolean adsVisibilityCh = false;

    @Expose
    @SerializedName("adsVisibilityMD")
    private boolean adsVisibilityMd = false;

    public boolean isAdsVisibility() {
        return adsVisibility;
    }

    public boolean isAdsVisibilityCh() {
        return adsVisibilityCh;
    }

    public boolean isAdsVisibilityMd() {
        return adsVisibilityMd;
    }
}
