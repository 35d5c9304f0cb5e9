// Stand-in for Google Play services' GoogleSignInOptions (no registry here serves it). The stand-in
// sign-in screen always asks for name and e-mail, so the options carry nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions base) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            // Returns DEFAULT_SIGN_IN whatever was requested.
            return DEFAULT_SIGN_IN;
        }
    }
}
