/*
 * Shows a device's Bluetooth settings list and keeps a heartbeat running to the device while the
 * screen is open. onCreate builds the list and presenter, resolves the BLE connection for
 * deviceId, and posts the first poll message. Each poll creates a HeartbeatSender whose result
 * schedules the next poll through the handler. The Wi-Fi entry opens the Wi-Fi connect screen and
 * closes this one. release stops polling once, whether it is reached from there or from onDestroy.
 */
package com.mibetro.calverel.ui.activity.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.HeartbeatSender;
import com.mibetro.calverel.ui.adapter.DeviceSettingAdapter;
import com.mibetro.calverel.ui.presenter.impl.BleSettingPresenterImpl;
import com.mibetro.midrive.base.ui.ClickThrottle;

import contract.HeartbeatCallback;

public class DeviceBleSettingActivity extends BleSettingActivity {

    private DeviceSettingAdapter adapter;
    private BleSettingPresenterImpl presenter;
    private BleDeviceModel bleConnection;
    private HeartbeatSender settingPresenter;
    private boolean released = false;

    public RecyclerView recyclerView;

    private static final int MSG_POLL = 1;

    /**
     * The extras "deviceId" and "con_type" carry the device id and connection type to the new
     * activity.
     */
    public static void start(Activity context, String deviceId, int type) {
        Intent intent = new Intent(context, DeviceBleSettingActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("con_type", type);
        context.startActivity(intent);
    }

    private void openWifiConnect() {
        Bundle bd = new Bundle();
        bd.putInt("type", 3);
        // Type 3 is passed both as an argument and inside the bundle. release runs before finish,
        // so polling stops as soon as this screen is left.
        WifiConnectActivity.startWifiConnect(this, 3, getDeviceKey(), deviceId, bd);
        release();
        finish();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new DeviceSettingAdapter(this);
        presenter = new BleSettingPresenterImpl(this, adapter, deviceId);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.connect_wifi_ll).setOnClickListener(this::onConnectWifiClick);
    }

    private void onConnectWifiClick(View view) {
        //防抖处理
        if (ClickThrottle.isFastClick()) return;
        openWifiConnect();
    }

    private void release() {
        // The flag makes the body run once: openWifiConnect calls release, then finish leads to
        // onDestroy, which calls it again.
        if (!released) {
            released = true;
            handler.removeMessages(MSG_POLL);
            settingPresenter.stop();
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_POLL:
                startPolling();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_ble_setting);
        setTitle(getString(R.string.dc_setting));
        initViews();
        // The connection must be assigned before the poll message is handled, because startPolling
        // hands it to the HeartbeatSender.
        bleConnection = BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId));
        // Sent without delay, so the first heartbeat starts on a later handler pass once onCreate
        // has returned.
        handler.sendEmptyMessage(MSG_POLL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the presenter to refresh each time the screen resumes, including the first show
        // after onCreate.
        presenter.onDataChanged();
    }

    public void startPolling() {
        // Removing any queued poll keeps a single schedule alive. A new sender is built on every
        // round and replaces the previous reference, which is the one release stops.
        handler.removeMessages(MSG_POLL);
        settingPresenter = new HeartbeatSender(bleConnection);
        settingPresenter.startWithCallback(new HeartbeatCallback() {
            @Override
            public void onSuccess() {
                // A successful heartbeat waits 4000 ms before the next round, while a failed one
                // retries after 2000 ms. This means a device that keeps failing is polled twice as
                // often.
                handler.sendEmptyMessageDelayed(MSG_POLL, 4000);
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessageDelayed(MSG_POLL, 2000);
            }
        });
    }
}
