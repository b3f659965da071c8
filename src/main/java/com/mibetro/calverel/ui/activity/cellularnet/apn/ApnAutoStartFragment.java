/*
 * Shows the start screen of the automatic APN flow; tapping start asks for Bluetooth permission
 * through ActivityNavigator, whose second callback pushes ApnAutoSyncFragment while the first does
 * nothing.
 */
package com.mibetro.calverel.ui.activity.cellularnet.apn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.ActivityNavigator;

public class ApnAutoStartFragment extends BaseFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_fragment_apn_auto_start, container, true)
                .findViewById(R.id.start).setOnClickListener(v -> onStartClick(v));
    }

    private void onStartClick(View view) {
        checkAndStart();
    }

    private void checkAndStart() {
        // _mActivity is cast to CustomActivity, so this fragment must be hosted by one.
        ActivityNavigator.requestBluetoothPermission((CustomActivity) _mActivity, () -> {
        }, () -> openAutoSettings());
    }

    private void openAutoSettings() throws Exception {
        start(new ApnAutoSyncFragment());
    }
}
