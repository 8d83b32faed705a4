// Stand-in for Firebase Auth's PhoneAuthProvider: no SMS is sent; the verification id is the number and any 6-digit code signs in.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        // No SMS is sent and timeout and activity are ignored; the number is the verification id
        // and, unlike Firebase, onVerificationCompleted never fires.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (phoneNumber == null || !phoneNumber.matches("\\+\\d{7,15}"))
                callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("Invalid phone number"));
            else
                callbacks.onCodeSent(phoneNumber, new ForceResendingToken());
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
