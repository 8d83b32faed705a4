/*
 * Gson model of one node in a tree, with a root flag and a list of child strings; label, order and
 * the two level numbers describe the node, and properties carries its ShotOptions. A node's
 * identity is its codeKey alone, because equals, hashCode, toString and getType all derive from
 * it. getName mirrors getLabel. visited is local marking state that is neither read from nor
 * written to JSON.
 */
package app.shot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HelpNode implements Serializable {

    @Expose
    @SerializedName("children")
    private List<String> children = null;

    @Expose
    @SerializedName("codekey")
    private String codeKey;

    @Expose
    @SerializedName("firstUseDesc")
    private String firstUseDesc;

    @Expose
    @SerializedName("isRoot")
    private Boolean root;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("order")
    private Integer order;


    @Expose
    @SerializedName("properties")
    private ShotOptions properties;

    @Expose
    @SerializedName("usabilityWarn")
    private String usabilityWarn;

    @Expose
    @SerializedName("useLevel")
    private Integer useLevel;

    @Expose
    @SerializedName("visLevel")
    private Integer visLevel;

    /**
     * Transient, so both Java serialization and Gson's default exclusion skip it; a restored node
     * reads false until setVisited is called.
     */
    private transient boolean visited;

    public List<String> getChildren() {
        return children;
    }

    public String getCodeKey() {
        return codeKey;
    }

    public String getFirstUseDesc() {
        return firstUseDesc;
    }

    public Boolean getRoot() {
        return root;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object obj) {
        // Two nodes are equal when their code keys match, whatever their labels or other fields;
        // for example, two nodes with key "X" but different labels count as one entry in a
        // HashSet.
        return obj instanceof HelpNode && ((HelpNode)obj).getCodeKey().equals(codeKey);
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only codeKey; a null key hashes to 0.
        return codeKey == null ? 0 : codeKey.hashCode();
    }

    public ShotOptions getProperties() {
        return properties;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setCodeKey(String codeKey) {
        this.codeKey = codeKey;
    }

    public void setFirstUseDesc(String firstUseDesc) {
        this.firstUseDesc = firstUseDesc;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRoot(Boolean root) {
        this.root = root;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    @Override
    public String toString() {
        return codeKey;
    }

    public String getName() {
        return label;
    }

    /**
     * The code key ("Earthpix", "Selfie", ...) that picks the shot type's icons.
     */
    public String getType() {
        return codeKey;
    }

    public Integer getOrder() {
        return order;
    }
}
