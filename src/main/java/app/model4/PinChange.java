/*
 * Request body for a PIN change with old, new and repeated new PIN. setCurrentPin writes the same
 * field as setOldPin, and setConfirmPin writes the same field as setNewPin2, so whichever setter
 * runs last wins. Nothing here compares the two new PINs.
 */
package app.model4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PinChange implements Serializable {
    @Expose
    @SerializedName("newPin")
    private String newPin;

    @Expose
    @SerializedName("newPin2")
    private String newPin2;

    @Expose
    @SerializedName("oldPin")
    private String oldPin;

    public void setNewPin(String newPin) {

        this.newPin = newPin;
    }

    public void setNewPin2(String newPin2) {



        this.newPin2 = newPin2;
    }

    public void setOldPin(String oldPin) {

        this.oldPin = oldPin;
    }

    public void setCurrentPin(String oldPin) {
        this.oldPin = oldPin;
    }

    public void setConfirmPin(String newPin2) {
        this.newPin2 = newPin2;
    }
}
