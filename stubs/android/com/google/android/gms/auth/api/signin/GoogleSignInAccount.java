// Stand-in for Google Play services' GoogleSignInAccount, which no registry here serves. Holds what
// the user typed into the stand-in SignInActivity; there is no photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    public GoogleSignInAccount(String displayName, String email, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** May be null. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
