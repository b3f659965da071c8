// Stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity of Google Sign-In (play-services-auth), which no registry here serves.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * The account picker the sign-in intent opens. It lists the account a test set with
 * GoogleSignIn.setSignedInAccount (none otherwise); tapping it hands the sign-in back, with the
 * request's options, as the result data. Leaving with back cancels the sign-in (no data).
 */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccount();
        if (account != null) {
            TextView row = new TextView(this);
            row.setText(account.getEmail());
            row.setOnClickListener(v -> {
                setResult(RESULT_OK, getIntent());
                finish();
            });
            list.addView(row);
        }
        setContentView(list);
    }
}
