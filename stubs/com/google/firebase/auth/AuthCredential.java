/* Stand-in for Firebase Auth's AuthCredential (not served here): carries a Facebook access token. */
package com.google.firebase.auth;

public class AuthCredential {
    final String facebookToken;

    AuthCredential(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
