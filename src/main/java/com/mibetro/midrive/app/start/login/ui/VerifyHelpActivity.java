/*
 * Shows the verification-help screen with its title, hiding the mobile-number section on the
 * standard build.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;

public class VerifyHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.account_verify_help));
        setContentView(R.layout.activity_verify_help);
        // Mobile help is visible only outside the standard build.
        findViewById(R.id.mobile_container).setVisibility(AppUtils.isStandardModel() ? View.GONE : View.VISIBLE);
    }

}
