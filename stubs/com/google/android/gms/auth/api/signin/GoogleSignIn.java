// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Sign-In (play-services-auth), which no registry here serves.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Entry point of the sign-in. There is no Google account on the device here: the account picker
 * (SignInHubActivity) offers the one a test set with setSignedInAccount; leaving the picker
 * without one cancels the sign-in (status 12501).
 */
public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_EMAIL_REQUESTED = "emailRequested";

    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_FAILED = 12500;

    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /** Test hook: the account the next sign-ins pick, or null to have them cancelled. */
    public static synchronized void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    /** The account the sign-in page offers, or null (the page then offers none). */
    public static synchronized GoogleSignInAccount getSignedInAccount() {
        return signedInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The outcome of the sign-in page whose result data this is. The ID token is handed out only
     * when the sign-in asked for one; the email only when it asked for it.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account;
        synchronized (GoogleSignIn.class) {
            account = signedInAccount;
        }
        if (data == null || account == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        String clientId = data.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        boolean emailRequested = data.getBooleanExtra(EXTRA_EMAIL_REQUESTED, false);
        return Task.forResult(new GoogleSignInAccount(emailRequested ? account.getEmail() : null,
                clientId != null ? account.getIdToken() : null));
    }
}
