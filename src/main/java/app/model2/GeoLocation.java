/*
 * Address-style location parsed by Gson from the keys "lat", "lon", "poiName", "placeid",
 * "zipcode", "provinc", "city", "state" and "country", with no setters. The province field is
 * bound to the key "provinc" exactly as written, and getters exist only for the name and address
 * parts.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeoLocation implements Serializable {

    /**
     * lat and lon are boxed Doubles, so a missing key yields null rather than 0.0, and toString
     * then prints null for them.
     */
    @Expose
    @SerializedName("lat")
    private Double lat;

    @Expose
    @SerializedName("lon")
    private Double lon;

    @Expose
    @SerializedName("poiName")
    private String poiName;

    @Expose
    @SerializedName("placeid")
    private String placeId;

    @Expose
    @SerializedName("zipcode")
    private String zipcode;

    @Expose
    @SerializedName("provinc")
    private String province;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("country")
    private String country;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getProvince() {
        return province;
    }

    public String getState() {
        return state;
    }

    /**
     * Lists all nine fields, including those without getters, with strings in single quotes and
     * nulls shown as null, e.g. GeoLocation{lat=1.5, lon=2.0, poiName='X', ...}.
     */
    @Override
    public String toString() {
        return "GeoLocation{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", poiName='" + poiName + '\'' +
                ", placeid='" + placeId + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
