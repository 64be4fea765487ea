/* Stand-in for Facebook Login (not served here): holds at most one account and issues tokens for it. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginManager {
    public record Account(String userId, String name, String photoUrl) {}

    private static final LoginManager INSTANCE = new LoginManager();
    private Account account;
    private final Map<String, Account> issuedTokens = new HashMap<>();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Hook for the start and tests: the account a login signs in to; a null userId means none. */
    public synchronized void holdAccount(String userId, String name, String photoUrl) {
        account = userId == null ? null : new Account(userId, name, photoUrl);
    }

    /** The account a token was issued for, or null for a token this stand-in did not issue (or forgot at logOut). */
    public synchronized Account accountForToken(String token) {
        return issuedTokens.get(token);
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Facebook opens its login screen; here the registered callback gets onCancel, or onSuccess at
     * once.
     */
    public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> cb = callback;
        Handler main = new Handler(Looper.getMainLooper());
        if (account == null) {
            main.post(cb::onCancel);
            return;
        }
        String token = UUID.randomUUID().toString();
        issuedTokens.put(token, account);
        LoginResult result = new LoginResult(new AccessToken(token, account.userId()));
        main.post(() -> cb.onSuccess(result));
    }

    public synchronized void logOut() {
        issuedTokens.clear();
    }
}
