/*
 * Sets the default progress dialog of the module's screens to show the localized "please wait"
 * text.
 */
package com.mibetro.calverel.ui;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

public class BaseActivity extends BaseProjectActivity {

    @Override
    public void showDefaultProgressDialog() {
        showProgressDialog(getString(R.string.dc_please_wait));
    }
}
