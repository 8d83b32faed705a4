/*
 * Gson-mapped holder for a challenge id and its text, keyed challenge_id and text; only the id has
 * a getter, so the text is never read back here.
 */
package app.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Challenge implements Serializable {

    @Expose
    @SerializedName("challenge_id")
    private Long challengeId;



    @Expose
    @SerializedName("text")
    private String text;

    public Challenge() {

    }

    public Long getChallengeId() {
        return challengeId;
    }



}
