/*
 * Carries one challenge decoded from JSON by Gson, with its prizes, status, end time and a list of
 * shots. Alongside the decoded fields it keeps a transient ShareAdapter that calling code attaches
 * with setAdapter. getId and getTitle return the same fields as getChallengeId and getName.
 */
package app.challenge;

import co.welmevia.adapter.ShareAdapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model2.Share;
import app.model4.PostCategory;
import app.shot.HelpNode;

import java.io.Serializable;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

public class Challenge implements Serializable {

    @SerializedName("challengeid")
    @Expose
    private Long challengeId;

    @SerializedName("maxJoin")
    @Expose
    private Long maxJoin;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("prize")
    @Expose
    private Double prize;

    @SerializedName("joinPrize")
    @Expose
    private Double joinPrize;

    /**
     * Gson maps the status text to a ChallengeStatus constant by name, and text that matches no
     * constant leaves this null.
     */
    @SerializedName("status")
    @Expose
    private ChallengeStatus status;

    @SerializedName("endTime")
    @Expose
    private OffsetDateTime endTime;

    @SerializedName("rules")
    @Expose
    private String rules;

    @SerializedName("templateId")
    @Expose
    private Integer templateId;

    @SerializedName("shotCode")
    @Expose
    private HelpNode shotCode;

    @SerializedName("shotCount")
    @Expose
    private Long shotCount;

    /**
     * getShots returns this list itself, so changes made by callers show up in the challenge.
     * shotCount is a separate decoded field and is not taken from this list's size.
     */
    @SerializedName("shots")
    @Expose
    private List<Share> shots;

    @SerializedName("shotType")
    @Expose
    private PostCategory shotType;

    /**
     * Transient, so neither Gson nor Java serialization stores it, and it stays null after
     * decoding until setAdapter is called.
     */
    private transient ShareAdapter adapter;

    public ShareAdapter getAdapter() {
        return adapter;
    }

    public Long getChallengeId() {
        return challengeId;
    }

    public String getDescription() {
        return description;
    }

    public OffsetDateTime getEndTime() {
        return endTime;
    }

    public Double getJoinPrize() {
        return joinPrize;
    }

    public String getName() {
        return name;
    }

    public Double getPrize() {
        return prize;
    }

    public String getRules() {
        return rules;
    }

    public HelpNode getShotCode() {
        return shotCode;
    }

    public Long getShotCount() {
        return shotCount;
    }

    public List<Share> getShots() {
        return shots;
    }

    public ChallengeStatus getStatus() {
        return status;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public void setAdapter(ShareAdapter adapter) {
        this.adapter = adapter;
    }

    public Long getId() {
        return challengeId;
    }

    public String getTitle() {
        return name;
    }
}
