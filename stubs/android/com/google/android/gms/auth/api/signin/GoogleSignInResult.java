// Stand-in for Google Play services' GoogleSignInResult, which no registry here serves.
// Successful when the stand-in SignInActivity returned an account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final String status;

    public GoogleSignInResult(GoogleSignInAccount account, String status) {
        this.account = account;
        this.status = status;
    }

    /**
     * Play services decides success from the Status; this stub decides it from a non-null account
     * alone.
     */
    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /** A readable status, e.g. "Status{statusCode=SIGN_IN_CANCELLED}". */
    public String getStatus() {
        return status;
    }
}
