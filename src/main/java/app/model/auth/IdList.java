/*
 * Wraps a list of numeric ids under the JSON key "ids", in the form SignupRequest uses for its
 * shot id list.
 */
package app.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IdList implements Serializable {
    @SerializedName("ids")
    @Expose
    private List<Long> ids = null;

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

}
