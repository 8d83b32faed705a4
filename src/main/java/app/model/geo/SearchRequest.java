/*
 * Builds a search query from setters: a keyword, an optional location, a map rectangle, a zoom
 * level, a grid column and row, and paging values. Every field is a reference, so Gson's default
 * settings drop any field never set. For example, setting only keyword "cafe" and page 1 gives
 * {"keyword":"cafe","page":1}.
 */
package app.model.geo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchRequest implements Serializable {

    @Expose
    @SerializedName("keyword")
    private String keyword;

    @Expose
    @SerializedName("location")
    private OptionalGeoPoint location;

    /**
     * Sent under the singular key "mapBound", not "mapBounds".
     */
    @Expose
    @SerializedName("mapBound")
    private MapBounds mapBound;

    @Expose
    @SerializedName("zoomLevel")
    private Integer zoomLevel;

    /**
     * Column and row are plain integers with no range check here, so whatever the caller sets is
     * sent unchanged.
     */
    @Expose
    @SerializedName("column")
    private Integer column;

    @Expose
    @SerializedName("row")
    private Integer row;

    @Expose
    @SerializedName("page")
    private Integer page;

    @Expose
    @SerializedName("recordCount")
    private Integer recordCount;

    public void setColumn(Integer column) {
        this.column = column;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLocation(OptionalGeoPoint location) {
        this.location = location;
    }

    public void setMapBound(MapBounds mapBound) {
        this.mapBound = mapBound;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setRecordCount(Integer recordCount) {
        this.recordCount = recordCount;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public void setZoomLevel(Integer zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
}
