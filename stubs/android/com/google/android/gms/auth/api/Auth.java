// Stand-in for Google Play services' Auth entry point (com.google.android.gms.auth.api.Auth), which
// no registry here serves. Sign-in opens the stand-in SignInActivity, which asks for a name and an
// e-mail; nothing is checked with any server.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInActivity.class);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // Any result without an e-mail reads as cancelled. Real failures carry their own
            // status codes.
            String email = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_EMAIL);
            if (email == null) {
                return new GoogleSignInResult(null, "Status{statusCode=SIGN_IN_CANCELLED}");
            }
            GoogleSignInAccount account = new GoogleSignInAccount(
                    data.getStringExtra(SignInActivity.EXTRA_NAME), email, null);
            return new GoogleSignInResult(account, "Status{statusCode=SUCCESS}");
        }
    }
}
