/*
 * Gson wrapper for a list of strings under "violations". The list starts null, and the setter
 * stores the caller's list reference as given.
 */
package app.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Violations implements Serializable {
    @Expose
    @SerializedName("violations")
    private List<String> violations = null;

    public List<String> getViolations() {
        return violations;
    }

    public void setViolations(List<String> violations) {
        this.violations = violations;
    }
}
