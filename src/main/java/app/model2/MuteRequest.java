/*
 * Request body carrying one "muted" flag, fixed at construction.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MuteRequest  implements Serializable {

    public MuteRequest(boolean muted) {
        this.muted = muted;
    }

    @SerializedName("muted")
    private boolean muted;

}
