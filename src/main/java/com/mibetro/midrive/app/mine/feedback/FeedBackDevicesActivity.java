/*
 * Shows FeedbackDevicesFragment in the container of its layout, with the choose-feedback-type
 * string as the title.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.os.Bundle;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

public class FeedBackDevicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_devices);
        setTitle(getString(R.string.choose_feedback_type));
        showFragment(R.id.container, FeedbackDevicesFragment.newInstance());
    }
}
