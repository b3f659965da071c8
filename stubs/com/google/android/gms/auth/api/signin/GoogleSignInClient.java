// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Sign-In (play-services-auth), which no registry here serves.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/** Makes the intent that starts a sign-in with the client's options. */
public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The sign-in page's intent. Its result data goes to GoogleSignIn.getSignedInAccountFromIntent;
     * the options travel in it, as the SDK's own intent carries them.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage(context.getPackageName());
        intent.setClassName(context, SignInHubActivity.class.getName());
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putExtra(GoogleSignIn.EXTRA_EMAIL_REQUESTED, options.emailRequested);
        return intent;
    }
}
