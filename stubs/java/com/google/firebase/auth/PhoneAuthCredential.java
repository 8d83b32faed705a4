// Stand-in for Firebase Auth's PhoneAuthCredential: a verification id (the phone number) and the typed SMS code.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode == null ? "" : smsCode;
    }

    @Override
    public String toString() {
        return "PhoneAuthCredential{" + verificationId + "}";
    }
}
