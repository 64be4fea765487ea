/* Stand-in for Firebase Auth (not served here): signs in the account the Facebook stand-in issued the token for. */
package com.google.firebase.auth;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Finishes at once without any network call, unlike Firebase, whose returned task completes
     * later.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        LoginManager.Account account = LoginManager.getInstance().accountForToken(credential.facebookToken);
        if (account == null) return new Task<>(null, new Exception("Unknown Facebook access token"));
        currentUser = new FirebaseUser(account.userId(), account.name(), account.photoUrl());
        return new Task<>(new AuthResult(currentUser), null);
    }
}
