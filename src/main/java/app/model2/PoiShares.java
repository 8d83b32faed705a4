/*
 * Groups the shares listed under one point-of-interest id, as read by Gson, and holds a display
 * adapter that is set later on the client side. The constructor fills lastShareDate from the first
 * media item of the first share passed in. Callers must therefore pass a non-null, non-empty list
 * whose first share has at least one media item.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.welmevia.adapter.ShareThumbAdapter;

import org.threeten.bp.OffsetDateTime;

import java.io.Serializable;
import java.util.List;

public class PoiShares implements Serializable {
    @SerializedName("poiid")
    @Expose
    private Long poiId;

    @SerializedName("lastShareDate")
    @Expose
    private OffsetDateTime lastShareDate;

    @SerializedName("shares")
    @Expose
    private List<Share> shares;

    /**
     * Carries no serialization annotations and stays null until setAdapter is called.
     */
    private ShareThumbAdapter adapter;

    public PoiShares(Long poiId, List<Share> shares) {
        this.poiId = poiId;
        this.shares = shares;
        // An empty shares list or empty first media list throws here, and a null media list throws
        // NullPointerException. Later changes go only through setLastShareDate.
        this.lastShareDate = shares.get(0).getMediaList().get(0).getMediaDate();
    }

    public ShareThumbAdapter getAdapter() {
        return adapter;
    }

    public OffsetDateTime getLastShareDate() {
        return lastShareDate;
    }

    public Long getPoiId() {
        return poiId;
    }

    public List<Share> getShares() {
        return shares;
    }

    public void setAdapter(ShareThumbAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLastShareDate(OffsetDateTime lastShareDate) {
        this.lastShareDate = lastShareDate;
    }

}
