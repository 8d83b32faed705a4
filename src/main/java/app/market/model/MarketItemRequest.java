/*
 * Request body naming one market item by id, together with a geographic point. Gson writes it
 * under "idmarketitem" and "geoCoordinate".
 */
package app.market.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.GeoPoint;

import java.io.Serializable;

public class MarketItemRequest implements Serializable {
    @SerializedName("idmarketitem")
    @Expose
    private Integer marketItemId;

    @SerializedName("geoCoordinate")
    @Expose
    private GeoPoint geoCoordinate;


    public void setGeoCoordinate(GeoPoint geoCoordinate) {
        this.geoCoordinate = geoCoordinate;
    }

    public void setMarketItemId(Integer marketItemId) {
        this.marketItemId = marketItemId;
    }
}
