/*
 * Read-only Gson model of a shot type's settings: map visibility, lifetime, a direction flag and
 * video length, each paired with a descriptive text. It has no setters, so deserialization fills
 * it, and HelpNode exposes an instance through getProperties.
 */
package app.shot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShotOptions implements Serializable {
    @Expose
    @SerializedName("mapVisibility")
    private Visibility mapVisibility;

    @Expose
    @SerializedName("mapVisibilityDesc")
    private String mapVisibilityDesc;

    /**
     * Primitive, so a missing "lifetime" key reads as 0 rather than null. The same holds for
     * videoLength (0) and direction (false), which makes an absent key look the same as an
     * explicit zero or false.
     */
    @Expose
    @SerializedName("lifetime")
    private int lifetime;

    @Expose
    @SerializedName("lifetimeDesc")
    private String lifetimeDesc;

    @Expose
    @SerializedName("direction")
    private boolean direction;

    @Expose
    @SerializedName("directionDesc")
    private String directionDesc;

    @Expose
    @SerializedName("videoLength")
    private int videoLength;

    @Expose
    @SerializedName("videoLengthDesc")
    private String videoLengthDesc;

    public String getDirectionDesc() {
        return directionDesc;
    }

    public int getLifetime() {
        return lifetime;
    }

    public String getLifetimeDesc() {
        return lifetimeDesc;
    }

    public Visibility getMapVisibility() {
        return mapVisibility;
    }

    public String getMapVisibilityDesc() {
        return mapVisibilityDesc;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public String getVideoLengthDesc() {
        return videoLengthDesc;
    }

    public boolean isDirection() {
        return direction;
    }
}
