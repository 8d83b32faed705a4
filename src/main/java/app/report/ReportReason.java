/*
 * Gson model of one report reason. Description, title and type come from JSON and are read-only,
 * while selected is local state changed only through setSelected.
 */
package app.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportReason implements Serializable {
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("type")
    private String type;

    private Boolean selected = Boolean.FALSE;

    public String getDescription() {
        return description;
    }

    public Boolean getSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
