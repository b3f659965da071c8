/*
 * Shows a snapshot card for one device: its name, an entry for its bound car, and buttons for
 * connecting and for the details page. The device arrives through update as a PlatformDevice, and
 * a DeviceWholeDetail update only refreshes the name and car text for the device already held.
 * Touches do not reach the child views directly; hasClickableAt and handleTouch pass the
 * coordinates to a TouchClickHandler, whose click listeners are registered in onFinishInflate. The
 * connect and car handlers read the held device, so they rely on update having set it first.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.helper.TouchClickHandler;
import com.mibetro.midrive.base.ui.helper.ClickTouchListener;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.CarserviceAccountcar;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DeviceWholeDetail;

import functions.ResultCallback;
import functions.ThrowingRunnable;
import app.tirepressure.DeviceHelper;

import java.util.Observable;

public class TriePressureSnapshotView extends DeviceSnapshotView implements ClickTouchListener {

    /**
     * Created in every constructor, so hasClickableAt and handleTouch always have a handler to
     * delegate to.
     */
    private TouchClickHandler touchHelper;
    private ImageView deviceIcon;
    private TextView nameView;
    private PlatformDevice device;
    private View carView;
    private TextView carInfoView;

    public TriePressureSnapshotView(Context context) {
        super(context);
        initTouchHelper(context);
    }

    public TriePressureSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchHelper(context);
    }

    public TriePressureSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchHelper(context);
    }

    private void initTouchHelper(Context context) {
        touchHelper = new TouchClickHandler(context, this);
    }

    @Override
    public boolean hasClickableAt(float x, float y) {
        return touchHelper.hasClickableAt(x, y);
    }

    @Override
    public boolean handleTouch(float x, float y) {
        return touchHelper.handleTouch(x, y);
    }

    /**
     * Given an activity, asks for Bluetooth permission through ActivityNavigator and passes a
     * runnable that opens the held device by its id.
     */
    private ResultCallback<CustomActivity, Lifecycle.State> resumeCallback = new ResultCallback<CustomActivity, Lifecycle.State>() {
        @Override
        public void onResult(CustomActivity param1, Lifecycle.State state) throws Exception {
            ActivityNavigator.requestBluetoothPermission(param1, null, new ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    DeviceHelper.openDevice(getContext(), device.getDeviceId());
                }
            });
        }
    };

    private void registerResumeCallback() {
        ActivityManager.getInstance().addStateListener(Lifecycle.State.RESUMED, resumeCallback);
        ActivityManager.getInstance().removeStateListener(Lifecycle.State.RESUMED, resumeCallback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.name);
        deviceIcon = (ImageView) findViewById(R.id.device_icon);
        carView = findViewById(R.id.device_car);
        carInfoView = (TextView) findViewById(R.id.device_car_info);
        // Connect acts only when the device has a non-empty id for which DeviceManager has a
        // stored record.
        touchHelper.setClickListener(R.id.device_connect, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(device.getDeviceId()) && DeviceManager.getInstance(getContext()).getDevice(device.getDeviceId()) != null) {
                    registerResumeCallback();
                }
            }
        });
        // Builds a fresh PlatformDevice from the stored record, taking its id, nickname as name,
        // account car id and bind fields, and opens the vehicle selector with it. The plugin comes
        // from the held device when set; otherwise it is resolved from the device id. Without a
        // stored record the click does nothing.
        touchHelper.setClickListener(R.id.device_car, new OnClickListener() {
            @Override
            public void onClick(View v) {
                DBDevice db = DeviceManager.getInstance(getContext()).getDevice(device.getDeviceId());
                if (db != null) {
                    PlatformDevice pd = new PlatformDevice();
                    pd.setDeviceId(db.getDeviceId());
                    pd.setName(db.getNickName());
                    pd.setAccountCarId(db.getAccountCarId());
                    if (TextUtils.isEmpty(device.getPlugin())) {
                        pd.setPlugin(DeviceHelper.getPluginByDeviceId(getContext(), device.getDeviceId()).getPlugin());
                    } else {
                        pd.setPlugin(device.getPlugin());
                    }
                    pd.setBindTime(db.getBindTime());
                    pd.setBindAblity(db.getBindAblity());
                    pd.setBindAblityName(db.getBindAblityName());
                    pd.setBindType(db.getBindType());
                    BaseApplication.fromContext(getContext()).openVehicleSelector(pd, false);
                }
            }
        });
        // Passes the held device to the details route under the key device; a click before any
        // device has arrived is ignored.
        touchHelper.setClickListener(R.id.ivDeviceDetails, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", device);
                    RouteNavigator.navigateToWithContext("/plugin/deviceDetails", getContext(), bundle);
                }
            }
        });

        // Without the car scheme the car entry is made INVISIBLE, so it keeps its space in the
        // layout.
        if (!BaseApplication.fromContext(getContext()).isAllowedScheme("car")) {
            if (carView != null) {
                carView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills the name from the stored nickname when one exists, and the car line from the stored
     * account car id. That id is looked up through BaseApplication, and the returned string is
     * parsed as JSON into a CarserviceAccountcar.
     */
    private void refreshInfo() {
        DBDevice db = DeviceManager.getInstance(getContext()).getDevice(device.getDeviceId());
        if (db != null && !TextUtils.isEmpty(db.getNickName())) {
            nameView.setText(db.getNickName());
        }
        CarserviceAccountcar carserviceAccountcar = null;
        if (db != null && db.getAccountCarId() != null) {
            String name = BaseApplication.fromContext(getContext()).getDeviceNameById(db.getAccountCarId());
            if (!TextUtils.isEmpty(name)) {
                carserviceAccountcar = JSON.parseObject(name, CarserviceAccountcar.class);
            }
        }
        // Car text priority: name and licence together through the bind-info format string, then
        // name alone, then licence alone, then the raw account car id. With no parsed car, the
        // bind-car prompt shows.
        if (carInfoView != null) {
            if (carserviceAccountcar != null) {
                if (!TextUtils.isEmpty(carserviceAccountcar.getCarName()) && !TextUtils.isEmpty(carserviceAccountcar.getCarLicenseCode())) {
                    carInfoView.setText(getResources().getString(R.string.tp_snapshot_car_bind_info, carserviceAccountcar.getCarName(), carserviceAccountcar.getCarLicenseCode()));
                } else if (!TextUtils.isEmpty(carserviceAccountcar.getCarName())) {
                    carInfoView.setText(carserviceAccountcar.getCarName());
                } else if (!TextUtils.isEmpty(carserviceAccountcar.getCarLicenseCode())) {
                    carInfoView.setText(carserviceAccountcar.getCarLicenseCode());
                } else {
                    carInfoView.setText(String.valueOf(db.getAccountCarId()));
                }
            } else {
                carInfoView.setText(R.string.tp_bind_car);
            }
        }
    }

    /**
     * A null argument is ignored, and so is any type other than the two handled here. A
     * PlatformDevice replaces the held device and resets the name; a DeviceWholeDetail only
     * re-reads stored data for the current device.
     */
    @Override
    public void update(Observable o, Object arg) {

        if (arg == null) {
            return;
        }
        if (arg instanceof PlatformDevice) {
            device = (PlatformDevice) arg;
            String devicePlugin;
            // When the device has no plugin string, the plugin name comes from the plugin found by
            // device id; otherwise it comes from that string.
            if (TextUtils.isEmpty(device.getPlugin())) {
                IPlatformPlugin pluginFace = DeviceHelper.getPluginByDeviceId(getContext(), device.getDeviceId());
                devicePlugin = pluginFace.getPluginName();
                pluginFace.getPlugin();
            } else {
                devicePlugin = DeviceHelper.getPluginName(getContext(), device.getPlugin());
                device.getPlugin();
            }
            DBDevice db = DeviceManager.getInstance(getContext()).getDevice(device.getDeviceId());
            // A non-empty stored nickname wins. Otherwise, for id ABCDEF12345 the fallback takes
            // characters 6 to 7 and the last two, giving 12 and 45, so the name is the plugin name
            // followed by -1245. The id must have at least five characters or substring throws.
            if (db != null && !TextUtils.isEmpty(db.getNickName())) {
                nameView.setText(db.getNickName());
            } else {
                // Fallback name: plugin name followed by parts of the device id
                String name = devicePlugin + "-"
                        + device.getDeviceId().substring(device.getDeviceId().length() - 5, device.getDeviceId().length() - 3)
                        + device.getDeviceId().substring(device.getDeviceId().length() - 2);
                nameView.setText(name);
            }
            // Runs after the name is set, so a stored nickname is applied again and the car line
            // is filled.
            refreshInfo();
        } else if (arg instanceof DeviceWholeDetail) {
            refreshInfo();
        }
    }
}
