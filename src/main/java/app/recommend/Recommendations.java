/*
 * Gson model of three MarketItem lists under "topShops", "alsoEnjoy" and "more". Each starts null
 * and stays null when its key is missing from the JSON, so callers must check a list before
 * iterating it.
 */
package app.recommend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.market.model.MarketItem;

import java.io.Serializable;
import java.util.List;

public class Recommendations implements Serializable {
    @Expose
    @SerializedName("topShops")
    private List<MarketItem> topShops = null;
    @Expose
    @SerializedName("alsoEnjoy")
    private List<MarketItem> alsoEnjoy = null;
    @Expose
    @SerializedName("more")
    private List<MarketItem> more = null;

    public List<MarketItem> getAlsoEnjoy() {
        return alsoEnjoy;
    }

    public List<MarketItem> getMore() {
        return more;
    }

    public List<MarketItem> getTopShops() {
        return topShops;
    }
}
