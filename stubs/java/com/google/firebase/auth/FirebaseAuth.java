// Stand-in for Firebase Auth's FirebaseAuth: signs in without a server (custom token: uid from the token; phone: uid is the number) and keeps the current user.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** No signature check: the uid is the token's "uid" claim when it is a JWT, else the token itself. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty())
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The custom token is empty"));
        String uid = token;
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                uid = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8")).optString("uid", token);
            } catch (Exception ignored) {
                // not a JWT: the whole token is the uid
            }
        }
        return signIn(uid);
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (!credential.smsCode.matches("\\d{6}"))
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The SMS code is invalid"));
        return signIn(credential.verificationId);
    }

    private Task<AuthResult> signIn(String uid) {
        currentUser = new FirebaseUser(uid);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
