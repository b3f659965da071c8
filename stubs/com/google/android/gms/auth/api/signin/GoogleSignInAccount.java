// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of Google Sign-In (play-services-auth), which no registry here serves.
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account as handed to the app: the email and the ID token the app's server
 * verifies (present only when the options requested one).
 */
public class GoogleSignInAccount {

    private final String email;
    private final String idToken;

    /** Made by tests for GoogleSignIn.setSignedInAccount, and by the stand-in for a sign-in. */
    public GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
