/*
 * Gson-read pair of a name and a ShortCount under the JSON keys "count" and "name"; it has no
 * setters, and absent keys stay null.
 */
package app.badge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.ShortCount;

import java.io.Serializable;

public class CountedItem implements Serializable {
    @Expose
    @SerializedName("count")
    private ShortCount count;

    @Expose
    @SerializedName("name")
    private String name;

    public ShortCount getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
