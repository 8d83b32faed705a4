/*
 * Drives phone-number sign-in with Firebase Auth and reduces it to a token or an error message for
 * the caller. sendVerificationCode starts verification. The state callbacks then either store the
 * verification id and tell the caller a code was sent, or sign in directly when verification
 * completes by itself. verifyCode builds a credential from the stored id and the user's code. A
 * successful sign-in fetches the user's ID token and hands it to onToken; each failure along the
 * way ends in onError with a short message.
 */
package app.actions;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import app.ui.base.BaseActivity;
import app.log.Logger;

import java.util.concurrent.TimeUnit;

public class PhoneVerifier {

    /**
     * onCodeSent2 signals that a code went out and verifyCode may now be called; onToken and
     * onError each end a sign-in attempt.
     */
    public interface VerifyCallback {
        void onCodeSent2();
        void onToken(String token);
        void onError(String message);
    }

    private BaseActivity activity;
    /**
     * Set only in onCodeSent, and verifyCode depends on it, so verifyCode has to follow a
     * code-sent notification.
     */
    private String verificationId;
    private FirebaseAuth auth;
    private VerifyCallback callback;
    private boolean verifying;

    public PhoneVerifier(BaseActivity activity, VerifyCallback callback) {
        this.activity = activity;
        this.callback = callback;
        auth = FirebaseAuth.getInstance();
    }

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        // Fires when verification finishes without the user typing a code, so sign-in starts here
        // directly and verifyCode is not needed.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            Logger.debug("onVerificationCompleted:%s", credential);
            verifying = false;
            signInWithCredential(credential);
        }

        @Override
        public void onCodeSent(String code, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(code, forceResendingToken);
            Logger.debug("onCodeSent:%s", code);
            // The string delivered here is stored as the verification id that verifyCode later
            // pairs with the user's code.
            verificationId = code;
            callback.onCodeSent2();
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Logger.error(e, "onVerificationFailed");
            verifying = false;
            // Known failure types get fixed messages; any other failure passes on the exception's
            // own message.
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                callback.onError("Invalid phone number");
            } else if (e instanceof FirebaseTooManyRequestsException) {
                callback.onError("Quota exceeded.");
            } else {
                callback.onError(e.getMessage());
            }
        }

    };

    private void signInWithCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            Logger.debug("signInWithCredential:success");
                            AuthResult authResult = task.getResult();
                            if (authResult != null && authResult.getUser() != null) {
                                // Passing false returns the cached ID token unless it has expired,
                                // instead of forcing a refresh.
                                authResult.getUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                    @Override
                                    public void onComplete(Task<GetTokenResult> task) {
                                        // A failed token task and a null result both end as 'Token
                                        // error'.
                                        GetTokenResult tokenResult = task.isSuccessful() ? task.getResult() : null;
                                        if (tokenResult != null)
                                            callback.onToken(tokenResult.getToken());
                                        else
                                            callback.onError("Token error");
                                    }
                                });
                            } else {
                                callback.onError("Token error");
                            }
                        } else {
                            Logger.error(task.getException(), "signInWithCredential:failure");
                            // Invalid credentials at this step are reported as 'Invalid code.';
                            // any other sign-in failure gets a generic message.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                callback.onError("Invalid code.");
                            } else {
                                callback.onError("Verification error");
                            }
                        }
                    }
                });
    }

    public void sendVerificationCode(String phoneNumber) {
        // The code request times out after 120 seconds, and the activity ties the state callbacks
        // to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                120,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this.activity,               // Activity (for callback binding)
                this.callbacks);        // OnVerificationStateChangedCallbacks
    }

    public void verifyCode(String code) {
        // Each call makes a fresh credential, so the user can retry a mistyped code against the
        // same verification id.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }
}
