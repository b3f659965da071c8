/*
 * Scans for Bluetooth LE devices of the current plugin each time the screen resumes and routes to
 * the next guide screen based on what was found. Names are matched against the plugin's keyword
 * and duplicates are dropped. When the scan stops, an empty list opens the failure screen, and a
 * non-empty list from a search still marked active opens the result screen. Pausing stops both the
 * scan and the animation.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BleConnectionManager;
import com.mibetro.airpurifier.ui.view.SpreadView;
import com.mibetro.midrive.base.utils.LogUtils;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import app.airpurifier.AirPurifierUtils;
import com.mibetro.airpurifier.ble.BleUuids;

import java.util.ArrayList;

public class ScanActivity extends GuideBaseActivity {

    private static final String TAG = ScanActivity.class.getSimpleName();
    private ArrayList<SearchResult> scanResults = new ArrayList<>();
    private boolean searching;

    private SpreadView spreadView;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithoutBase(R.layout.ap_activity_guide_scan);
        applyBarTheme(false, 0);

        initTitleBar2();
    }

    private void initTitleBar2() {
        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_bar_title)).setText(getString(R.string.ap_add_device, AirPurifierUtils.getPluginName(this, getPlugin())));
        spreadView = (SpreadView) findViewById(R.id.spreadView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BleConnectionManager.getClient().stopSearch();
        stopSpreadAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting here means that returning from the failure or result screen scans again.
        startSearch();
        startSpreadAnimation();
    }

    private void stopSpreadAnimation() {
        spreadView.stop();
    }

    private void startSpreadAnimation() {
        spreadView.start();
    }

    private void startSearch() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(6000, 1).build();

        BleConnectionManager.getClient().search(request, searchResponse);
    }

    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            LogUtils.e(TAG, "onSearchStarted:");
            searching = true;
            // Clearing on start keeps results from an earlier scan out of the new list.
            scanResults.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            LogUtils.e(TAG, "onDeviceFounded" + device.getName() + "  " + device.getAddress());
            // Accepts only named devices whose name contains the plugin keyword; contains() drops
            // repeat reports of the same device.
            if (!TextUtils.isEmpty(device.getName()) &&
                    device.getName().contains(BleUuids.getDeviceNameKeyword(getPlugin())) &&
                    !scanResults.contains(device)) {
                scanResults.add(device);
            }
        }

        @Override
        public void onSearchStopped() {
            LogUtils.e(TAG, "onSearchStopped");
            // An empty result opens the failure screen even if searching was already cleared.
            if (scanResults.size() <= 0) {
                startActivity(createIntent(ScanFailActivity.class));
            } else if (searching) {
                Intent intent = createIntent(ScanResultActivity.class);
                // The list is passed under "scanResultList" for ScanResultActivity to read.
                intent.putParcelableArrayListExtra("scanResultList", scanResults);
                startActivity(intent);
            }
            searching = false;
        }

        @Override
        public void onSearchCanceled() {
            LogUtils.e(TAG, "onSearchCanceled");
            // Clearing the flag keeps a later stop callback from opening the result screen.
            searching = false;
        }
    };
}
