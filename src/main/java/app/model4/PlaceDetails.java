/*
 * Gson-mapped place record keyed placeid, poiid and prettyName. The poi id and pretty name have
 * getters and setters, while placeId is filled only from JSON and never read here.
 */
package app.model4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlaceDetails implements Serializable {



    @Expose
    @SerializedName("placeid")
    private String placeId;

    @Expose
    @SerializedName("poiid")
    private Long poiId;

    @Expose
    @SerializedName("prettyName")
    private String prettyName;



    public Long getPoiId() {


        return poiId;
    }

    public String getPrettyName() {
        return prettyName;
    }



    public void setPoiId(Long poiId) {

        this.poiId = poiId;
    }

    public void setPrettyName(String prettyName) {

        this.prettyName = prettyName;
    }
}
