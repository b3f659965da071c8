// Stand-in for com.facebook.FacebookActivity of the Facebook Android SDK (facebook-core), which no registry here serves.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;

/**
 * The login page LoginManager opens. With a user set by LoginManager.setSignedInUser it offers
 * "Continue as" that user; tapping it hands the login back with the asked permissions as the
 * result data. Leaving with back cancels the login (no data).
 */
public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        String userId = LoginManager.getSignedInUserId();
        if (userId != null) {
            TextView proceed = new TextView(this);
            proceed.setText("Continue as " + userId);
            proceed.setOnClickListener(v -> {
                setResult(RESULT_OK, getIntent());
                finish();
            });
            page.addView(proceed);
        }
        setContentView(page);
    }
}
