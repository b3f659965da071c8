/*
 * Runs a Bluetooth LE scan each time the screen resumes and stops it on pause, while a spreading
 * animation plays. Matching devices reported during a scan are collected in a list that is reset
 * when the scan starts. When the scan stops, an empty list opens the failure screen. A non-empty
 * list from a scan still marked as running is handed to the result screen as a parcelable list
 * extra. The searching flag is set on start and cleared on stop or cancel, and it is the state the
 * scan callbacks share.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleManager;
import com.mibetro.tirepressure.ui.view.SpreadView;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;

import app.tirepressure.DeviceHelper;

public class ScanActivity extends GuideBaseActivity {
    private final static String logTag = ScanActivity.class.getSimpleName();

    private SpreadView spreadView;

    /**
     * Cleared at each scan start and passed whole to the result screen, so it holds only matches
     * from the latest scan.
     */
    private ArrayList<SearchResult> foundDevices = new ArrayList<>();

    /**
     * Cleared on cancel, so a stop reported after a cancel does not open the result screen even
     * when devices were found.
     */
    private boolean searching;

    /**
     * When getCategory() is zero or more, a name matches if it contains either of two fixed
     * prefixes; otherwise it must contain the keyword DeviceHelper gives for the current plugin.
     * The caller has already rejected empty names.
     */
    private boolean isTargetDevice(String deviceName) {
        if (getCategory() >= 0) {
            return deviceName.contains("70mai_t01_") || deviceName.contains("70mai_t02_");
        }
        return deviceName.contains(DeviceHelper.getNameKeyword(getPlugin()));
    }

    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onDeviceFounded(SearchResult result) {
            if (result == null || TextUtils.isEmpty(result.getName())) {
                return;
            }
            // A result already in the list by equals is not added again, so repeated reports of
            // one device give one row.
            if (isTargetDevice(result.getName()) && !foundDevices.contains(result)) {
                foundDevices.add(result);
            }
        }

        @Override
        public void onSearchStarted() {
            LogUtils.e(logTag, "onSearchStarted:");
            searching = true;
            foundDevices.clear();
        }

        @Override
        public void onSearchStopped() {
            LogUtils.e(logTag, "onSearchStopped");

            // An empty list opens the failure screen whether or not the scan is still marked as
            // running.
            if (foundDevices.size() <= 0) {
                startActivity(newIntent(ScanFailActivity.class));
            } else if (searching) {
                Intent intent = newIntent(ScanResultActivity.class);
                intent.putParcelableArrayListExtra(ScanResultActivity.EXTRA_SCAN_RESULTS, foundDevices);
                startActivity(intent);
            }
            searching = false;

        }

        @Override
        public void onSearchCanceled() {
            LogUtils.e(logTag, "onSearchCanceled");
            searching = false;
        }
    };

    private void initViews() {

        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.title_bar_title)).setText(getString(R.string.tp_add_device, DeviceHelper.getDeviceModelName(this, getPlugin())));

        spreadView = (SpreadView) findViewById(R.id.spreadView);
    }

    /**
     * Requests one BLE search pass of 6000 ms, using the library's duration and times arguments;
     * results arrive through searchResponse.
     */
    private void startScan() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(6000, 1)
                .build();

        BleManager.getInstance().search(request, searchResponse);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithoutBase(R.layout.tp_activity_guide_scan);
        applyBarTheme(false, 0);

        initViews();
    }

    /**
     * Stops the search and animation while the screen is hidden; onResume starts a fresh scan on
     * return, which clears earlier results.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BleManager.getInstance().stopSearch();
        stopSpreadAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSpreadAnimation();
        startScan();
    }

    private void stopSpreadAnimation() {
        spreadView.stop();
    }

    private void startSpreadAnimation() {
        spreadView.start();
    }
}
