/*
 * Request body that Gson writes as "seenIds", "currentLocation" and "text". Each field has two
 * setters that store into the same slot (setSeenIds/setIdList, setCurrentLocation/setLocation,
 * setText/setFilterKey), so whichever call runs last wins. Only seenIds can be read back, through
 * getSeenIds or getPaging.
 */
package app.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.GeoPoint;
import app.model4.IdList;

import java.io.Serializable;

public class ChatDraft implements Serializable {
    @Expose
    @SerializedName("seenIds")
    private IdList seenIds;
    @Expose
    @SerializedName("currentLocation")
    private GeoPoint currentLocation;
    @Expose
    @SerializedName("text")
    private String text;

    public IdList getSeenIds() {
        return seenIds;
    }

    public void setCurrentLocation(GeoPoint currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setSeenIds(IdList seenIds) {
        this.seenIds = seenIds;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Writes the same field as setSeenIds and replaces any list stored there before.
     */
    public void setIdList(IdList seenIds) {
        this.seenIds = seenIds;
    }

    public void setLocation(GeoPoint currentLocation) {
        this.currentLocation = currentLocation;
    }

    /**
     * The search text of a filtered list.
     */
    public void setFilterKey(String text) {
        this.text = text;
    }

    /**
     * The ids already shown; empty on the first page.
     */
    public IdList getPaging() {
        return seenIds;
    }
}
