/*
 * Carries the nonce that the server returns for device attestation, and carries the signed
 * statement produced for that nonce back to the server. Gson maps each field to the JSON name in
 * its annotation.
 */
package app.attestation.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AttestationData implements Serializable {
    @SerializedName("nonce")
    @Expose
    private byte[] nonce;

    @SerializedName("signedAttestationStatement")
    @Expose
    private String signedAttestationStatement;

    public byte[] getNonce() {
        return nonce;
    }

    public void setSignedAttestationStatement(String signedAttestationStatement) {
        this.signedAttestationStatement = signedAttestationStatement;
    }
}
