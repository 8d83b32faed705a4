/*
 * Request body wrapping a list of LocationInfo under coordinates; it is write-only.
 */
package app.model4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CoordinateList implements Serializable {
    @Expose
    @SerializedName("coordinates")
    private List<LocationInfo> coordinates;


    /**
     * Stores the caller's list reference as given, including null.
     */
    public void setCoordinates(List<LocationInfo> coordinates) {



        this.coordinates = coordinates;
    }
}
