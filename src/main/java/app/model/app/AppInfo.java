/*
 * Holds one app's package name and system flag as a Gson-serializable record, with equality
 * decided by package name alone.
 */
package app.model.app;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppInfo implements Serializable {
    @Expose
    @SerializedName("packageName")
    private String packageName;
    @Expose
    @SerializedName("isSystem")
    private boolean isSystem;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }


    /**
     * Two entries match when their package names are equal, and the isSystem flag plays no part.
     */
    @Override
    public boolean equals(Object obj) {
        return packageName.equals(((AppInfo)obj).packageName);
    }
}
