/*
 * Holds the share list parsed from a "shareList" key. getShareList and getShares return the same
 * list object, which stays null when the key is absent.
 */
package app.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.Share;

import java.io.Serializable;
import java.util.List;

public class ShareListResponse implements Serializable {
    @SerializedName("shareList")
    @Expose
    private List<Share> shareList = null;

    public List<Share> getShareList() {
        return shareList;
    }

    public List<Share> getShares() {
        return shareList;
    }
}
