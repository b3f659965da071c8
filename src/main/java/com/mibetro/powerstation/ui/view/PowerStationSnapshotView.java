/*
 * Draws a power-station card that shows the device name, its icon and its connection status, and
 * opens other screens when parts of the card are tapped. Taps do not go through the child views'
 * own listeners. The host passes touch coordinates through hasClickableAt and handleTouch to a
 * TouchClickHandler, which maps them to the listeners registered by view id in onFinishInflate.
 * Data arrives as an Observer callback in update: a PlatformDevice sets the current device and
 * refreshes the name and icon. After any non-null update, the status line is computed from the BLE
 * model's state.
 */
package com.mibetro.powerstation.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.helper.ClickTouchListener;
import com.mibetro.midrive.base.ui.helper.TouchClickHandler;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DeviceWholeDetail;
import com.mibetro.powerstation.ui.activity.PowerStationMainActivity;
import com.mibetro.powerstation.ui.activity.StatisticsActivity;
import com.mibetro.powerstation.ui.helper.PowerStationSnapshotModel;
import com.mibetro.powerstation.utils.DeviceUtils;

import java.util.Observable;

public class PowerStationSnapshotView extends DeviceSnapshotView<PowerStationSnapshotModel> implements ClickTouchListener {
    private Context context;
    /**
     * Assigned only in update. The click handlers below read it, so they rely on an update with a
     * PlatformDevice having arrived first.
     */
    PlatformDevice device;

    TextView nameText;
    TextView statusText;
    ImageView deviceImage;
    private ConstraintLayout connectLayout;

    private TouchClickHandler touchHelper;

    public PowerStationSnapshotView(Context context) {
        this(context, null);
    }

    public PowerStationSnapshotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerStationSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The helper is created here, before inflation finishes, because onFinishInflate registers
        // its click targets on it.
        super(context, attrs, defStyleAttr);
        this.context = context;
        initHelper();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameText = (TextView) findViewById(R.id.tv_device_name);
        deviceImage = (ImageView) findViewById(R.id.ps_image_device);
        connectLayout = (ConstraintLayout) findViewById(R.id.ps_tv_connect_device);
        statusText = (TextView) findViewById(R.id.tvConnectStatus);
        touchHelper.setClickListener(R.id.ps_tv_using_count, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps reported by ClickThrottle are dropped, so a double tap does not
                // start the activity twice.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                StatisticsActivity.start(context, device.getDeviceId());
            }
        });
        touchHelper.setClickListener(R.id.ps_tv_connect_device, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                PowerStationMainActivity.start(context, device.getDeviceId());
            }
        });
        touchHelper.setClickListener(R.id.ps_image_device_info, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details open only for a device with an id that also has a record in the local
                // device database. The device travels as a Parcelable under the key "device".
                if (!TextUtils.isEmpty(device.getDeviceId())
                        && DeviceDatabaseManager.getInstance(getContext()).getDevice(device.getDeviceId()) != null) {
                    Bundle b = new Bundle();
                    b.putParcelable("device", device);
                    RouteNavigator.navigateToWithContext("/plugin/deviceDetails", getContext(), b);
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Null data is ignored, and the status line is not refreshed either.
        if (data == null) return;

        if (data instanceof PlatformDevice) {
            device = (PlatformDevice) data;
            // The name changes only when a database record exists; otherwise the previous name
            // stays on screen.
            DBDevice dbDevice = DeviceDatabaseManager.getInstance(getContext()).getDevice(device.getDeviceId());
            if (dbDevice != null) {
                nameText.setText(DeviceUtils.getDeviceName(dbDevice));
            }
            IPlatformPlugin iPlatformPlugin = DeviceUtils.getPluginByDeviceId(getContext(), device.getDeviceId());
            if (iPlatformPlugin != null) {
                // The cast assumes that every plugin found for a device id is a
                // PowerStationPlugin.
                PowerStationPlugin powerStationPlugin = (PowerStationPlugin) iPlatformPlugin;
                deviceImage.setImageResource(powerStationPlugin.getSnapShotDeviceIcon());
            }
        } else if (data instanceof DeviceWholeDetail) {
            // whole-detail updates need no handling here
        }

        // This runs for any non-null data once a device is known, so a DeviceWholeDetail update
        // still refreshes the connection status.
        if (device != null) {
            BleDeviceModel bleDeviceModel = BleDeviceManager.getInstance().getModel(device.getDeviceId());
            // state 4 means the device is connected
            if (bleDeviceModel == null || bleDeviceModel.getState() != 4) {
                statusText.setText(getContext().getString(R.string.ps_disconnected));
            } else {
                statusText.setText(getContext().getString(R.string.ps_connected));
            }
        }
    }

    @Override
    public boolean hasClickableAt(float x, float y) {
        return touchHelper.hasClickableAt(x, y);
    }

    @Override
    public boolean handleTouch(float x, float y) {
        return touchHelper.handleTouch(x, y);
    }

    void initHelper() {
        touchHelper = new TouchClickHandler(context, this);
    }
}
