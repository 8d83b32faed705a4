/*
 * Wrapper for a list of Long ids under the ids key. The list may be null, and addId creates it on
 * first use, so a null list and an empty one both count as empty.
 */
package app.model4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IdList implements Serializable {

    @Expose
    @SerializedName("ids")
    private List<Long> ids = null;

    public IdList(List<Long> ids) {
        this.ids = ids;
    }


    public void addId(Long id) {
        // Creates the list lazily, so new IdList() followed by addId(7L) gives [7]. If the list
        // passed in is fixed-size or unmodifiable, add throws UnsupportedOperationException.
        if(ids==null) {
            ids = new ArrayList<Long>();
        }
        ids.add(id);
    }

    public List<Long> getIds() {
        return ids;
    }

    public boolean isEmpty() {
        // True for null or for a list with no elements.
        return ids==null||ids.isEmpty();
    }

    public void setIds(List<Long> ids) {


        this.ids = ids;
    }

    public IdList() {
    }

    public boolean isFirstPage() {
        // Same test as isEmpty: no ids means first page.
        return isEmpty();
    }
}
