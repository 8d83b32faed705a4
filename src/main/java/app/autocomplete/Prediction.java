/*
 * Holds one autocomplete suggestion as parsed by Gson, plus an optional Poi and a follow state
 * that the app attaches afterwards through setters. The constructor fills only the structured
 * formatting, place id and a precomputed coordinate, and leaves the other fields at null.
 */
package app.autocomplete;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.GeoPoint;
import app.model2.Poi;
import app.model3.FollowStatus;

import java.io.Serializable;
import java.util.List;

public class Prediction implements Serializable {


    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("matched_substrings")
    @Expose
    private List<Object> matchedSubstrings = null;
    @SerializedName("reference")
    @Expose
    private String reference;
    @SerializedName("terms")
    @Expose
    private List<Object> terms = null;
    @SerializedName("types")
    @Expose
    private List<String> types = null;
    @SerializedName("preCoordinate")
    @Expose
    private GeoPoint preCoordinate = null;
    @SerializedName("structured_formatting")
    @Expose
    private StructuredFormatting structuredFormatting;
    @SerializedName("place_id")
    @Expose
    private String placeId;
    @SerializedName("poi")
    @Expose
    private Poi poi;
    /**
     * Being transient, followState is skipped by Gson by default and by Java serialization, so it
     * is null after any parse or deserialization and must be set again.
     */
    private transient FollowStatus followState;

    public FollowStatus getFollowState() {
        return followState;
    }

    public void setFollowState(FollowStatus followState) {
        this.followState = followState;
    }

    /**
     * Builds a suggestion locally; description, id, reference, types, the match lists and poi stay
     * null until filled elsewhere.
     */
    public Prediction(StructuredFormatting structuredFormatting, String placeId, GeoPoint preCoordinate) {
        this.structuredFormatting = structuredFormatting;
        this.placeId = placeId;
        this.preCoordinate = preCoordinate;
    }

    public String getPlaceId() {
        return placeId;
    }
    public Poi getPoi() {
        return poi;
    }

    public GeoPoint getPreCoordinate() {
        return preCoordinate;
    }

    public StructuredFormatting getStructuredFormatting() {
        return structuredFormatting;
    }


    /**
     * Lets a caller attach the Poi resolved for this suggestion after parsing; the field is also
     * mapped to "poi", so a Gson write includes it.
     */
    public void setPoi(Poi poi) {
        this.poi = poi;
    }
}
