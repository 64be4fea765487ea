/* Stand-in for Firebase Auth's FirebaseUser (not served here): a user signed in through Facebook. */
package com.google.firebase.auth;

import android.net.Uri;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String photoUrl;

    FirebaseUser(String uid, String displayName, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /**
     * A fixed one-entry facebook.com list; Firebase reports the user's actual linked providers.
     */
    public List<? extends UserInfo> getProviderData() {
        return List.of(() -> "facebook.com");
    }
}
