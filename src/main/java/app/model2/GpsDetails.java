/*
 * Metadata of a GPS reading: fix time, speed, course and horizontal and vertical accuracy, mapped
 * by Gson. Every numeric field starts at -1, so -1 marks a value that was neither parsed nor set.
 */
package app.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GpsDetails implements Serializable {

    @Expose
    @SerializedName("gpstime")
    private org.threeten.bp.OffsetDateTime gpsTime;

    @Expose
    @SerializedName("verticalAccuracy")
    private double verticalAccuracy = -1d;

    @Expose
    @SerializedName("speed")
    private double speed = -1d;

    // The moving direction of the GPS-enabled device.
    @Expose
    @SerializedName("course")
    private double course = -1d;

    // Accuracy in the horizontal plane.
    @Expose
    @SerializedName("horizontalAccuracy")
    private double horizontalAccuracy = -1d;

    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    /**
     * verticalAccuracy has a getter but no setter, so it is filled only from JSON and otherwise
     * stays -1.
     */
    public double getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public void setCourse(double course) {
        this.course = course;
    }

    public void setGpsTime(org.threeten.bp.OffsetDateTime gpsTime) {
        this.gpsTime = gpsTime;
    }

    public void setHorizontalAccuracy(double horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * Prints the -1 defaults as -1.0 and an unset gpsTime as null, e.g. GpsDetails{course=-1.0,
     * gpstime=null, ...}.
     */
    @Override
    public String toString() {
        return "GpsDetails{" +
                "course=" + course +
                ", gpstime=" + gpsTime +
                ", speed=" + speed +
                ", horizontalAccuracy=" + horizontalAccuracy +
                ", verticalAccuracy=" + verticalAccuracy +
                '}';
    }
}
