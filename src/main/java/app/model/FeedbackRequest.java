/*
 * Request body that carries one free-text feedback string, set only through the constructor and
 * serialized under the key feedback.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedbackRequest implements Serializable {
    public FeedbackRequest(String feedback)
    {
        this.feedback = feedback;
    }
    @Expose
    @SerializedName("feedback")
    private String feedback;
}
