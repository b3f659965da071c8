/*
 * Hosts the device list fragment and decides when it should reload. Three triggers call
 * FragmentDevices.requestReload: a local broadcast with the delete-device action, a RESULT_OK from
 * the plugin selector, and a RESULT_OK from the device detail screen. requestReload only sets a
 * flag, and the fragment reloads on its next onResume. The receiver is registered in onCreate and
 * unregistered in onDestroy. Both the title action and the empty view open the plugin selector.
 */
package com.mibetro.midrive.app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

/**
 * 设备列表界面
 */
public class DevicesActivity extends BaseActivity {

    /**
     * Request codes tell onActivityResult which screen returned; both lead to a reload on
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_ADD_DEVICE = 0;
    public static final int REQUEST_CODE_DEVICE_DETAIL = 1;

    private LocalBroadcastManager broadcastManager;

    /**
     * Receives the delete-device broadcast and only marks the list for reload; the fetch itself
     * waits for the fragment's next onResume.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.midrive.app.delete.device".equals(intent.getAction())) {
                FragmentDevices fragment = findFragment(FragmentDevices.class);
                if (fragment != null) {
                    fragment.requestReload();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_devices);
        setTitle(R.string.my_device);

        setTitleAction(R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPluginSelecter();
            }
        });

        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter deleteFilter = new IntentFilter();
        deleteFilter.addAction("com.mibetro.midrive.app.delete.device");
        // This registration is paired with the unregister in onDestroy; LocalBroadcastManager
        // delivers only broadcasts sent inside this app process.
        broadcastManager.registerReceiver(deleteReceiver, deleteFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the current list untouched.
        if ((requestCode == REQUEST_CODE_ADD_DEVICE || requestCode == REQUEST_CODE_DEVICE_DETAIL) && resultCode == RESULT_OK) {
            FragmentDevices fragment = findFragment(FragmentDevices.class);
            if (fragment != null) {
                fragment.requestReload();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(deleteReceiver);
    }

    /**
     * Started for result, so adding a device and returning RESULT_OK leads to a reload.
     */
    public void openPluginSelecter() {
        Intent intent = new Intent(DevicesActivity.this, PluginSelecterActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE);
    }

    /**
     * FragmentDevices calls this when a load yields no devices; its button reuses
     * openPluginSelecter.
     */
    public void showEmptyView() {
        Drawable deviceImg = getResources().getDrawable(R.mipmap.ic_devices_empty);
        showEmptyPage(deviceImg, getString(R.string.device_empty), null, getResources().getString(R.string.add_device), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPluginSelecter();
            }
        });
    }
}
