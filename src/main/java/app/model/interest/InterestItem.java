/*
 * Read-only record of an interest entry parsed from JSON: a numeric interest code, its name and a
 * count. The fields are boxed, so any key missing from the reply makes its getter return null.
 */
package app.model.interest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InterestItem implements Serializable {
    @Expose
    @SerializedName("count")
    private Integer count;
    @Expose
    @SerializedName("interest")
    private Integer interest;
    @Expose
    @SerializedName("name")
    private String name;

    public Integer getCount() {
        return count;
    }

    public Integer getInterest() {
        return interest;
    }

    public String getName() {
        return name;
    }

}
