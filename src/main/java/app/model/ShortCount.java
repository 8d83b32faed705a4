/*
 * A count that prints either as its raw number or, when number and suffix are set, as a shortened
 * number with a suffix.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Setter;

import java.io.Serializable;

public class ShortCount implements Serializable {
    @Setter
    @Expose
    @SerializedName("count")
    public Long count;
    @Expose
    @SerializedName("number")
    private String number;
    @Expose
    @SerializedName("suffix")
    private Character suffix;
    public ShortCount(Long count) {
        this.count = count;
    }
    public ShortCount() {
        this.count =0L;
    }
    @Override
    public String toString() {
        // This falls back to the raw count when number is null or "0" or the suffix is null or
        // blank. For example, number "1.2" with suffix 'K' prints "1.2 K", while count 1200 with
        // no number prints "1200".
        if (number==null
                || number.equals("0")
                ||suffix==null
                || suffix.toString().trim().equals(""))
        {
            return String.valueOf(count);
        }

        if(number!=null && !number.equals("0"))
            return (number + " " + suffix).trim();
        else
            return "0";
    }
}
