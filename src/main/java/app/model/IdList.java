/*
 * Gson wrapper that holds a public list of numeric ids under the key ids.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IdList implements Serializable {
    @Expose
    @SerializedName("ids")
    public List<Long> ids;
}
