/*
 * Shows one PlatformDevice's bind ability and toggles whether that ability is bound to the
 * device's car. The device and the abilityUsed flag come from the saved state or the launching
 * intent. A click looks up the device's IPlatformPlugin in MiDrive's plugin map and unbinds if the
 * ability is already bound. Otherwise it binds, after a confirmation dialog when abilityUsed is
 * set. On success the updated device is set as the RESULT_OK result for the caller.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import java.util.Map;

import functions.BiCallback;

public class VehicleDeviceAblityActivity extends BaseActivity {
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_ABLITY_USED = "ablityUsed";

    private PlatformDevice device;

    private TextView nameView;
    /**
     * Set when this ability is already in use elsewhere; it triggers the confirmation dialog
     * before binding.
     */
    private boolean abilityUsed;
    private TextView bindButton;

    /**
     * Returns without feedback when there is no plugin map or no plugin registered for the device.
     */
    private void onBindClick() {
        final Map plugins = MiDrive.getFromContext(this).getPlatformPlugins();
        if (plugins == null || plugins.get(device.getPlugin()) == null) {
            return;
        }

        if (isBound()) {
            bindAbility(false, (IPlatformPlugin) plugins.get(device.getPlugin()));
            return;
        }

        if (abilityUsed) {
            ActionDialog dialog = new ActionDialog(VehicleDeviceAblityActivity.this);
            dialog.setMessage(getString(R.string.vehicle_bind_ablity_already_used));
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindAbility(true, (IPlatformPlugin) plugins.get(device.getPlugin()));
                }
            });
            // Cancel passes no listener, so nothing is bound from that button.
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.show();
        } else {
            bindAbility(true, (IPlatformPlugin) plugins.get(device.getPlugin()));
        }
    }

    /**
     * Bound when the device has a bind type and it equals the device's bind ability. A bind type
     * of 0 after unbinding reads as unbound unless the ability is also 0.
     */
    private boolean isBound() {
        return device.getBindType() != null && device.getBindType() == device.getBindAblity();
    }

    /**
     * Sends the device's ability when binding and 0 when unbinding. Example: with bind ability 3,
     * binding sends 3 and sets bind type 3, so isBound turns true; unbinding sends 0 and sets bind
     * type 0.
     */
    private void bindAbility(final boolean bind, IPlatformPlugin plugin) {
        showProgressDialog();
        long carId = device.getAccountCarId();
        plugin.deviceBindVehicle(carId, device, bind ? device.getBindAblity() : 0, new BiCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean aBoolean, String s) throws Exception {
                hideProgressDialog();
                if (aBoolean) {
                    // Clearing abilityUsed means a later bind on this screen skips the
                    // confirmation.
                    abilityUsed = false;
                    device.setBindType(bind ? device.getBindAblity() : 0);
                    bindButton.setText(bind ? R.string.vehicle_device_debind_ablity : R.string.vehicle_device_bind_ablity);
                    showSnack(bind ? getString(R.string.vehicle_device_bind_ablity_success) : getString(R.string.vehicle_device_debind_ablity_success));
                    // The result is set but the activity keeps running, so the caller receives the
                    // latest device state when the user leaves.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DEVICE, device);
                    setResult(RESULT_OK, intent);
                } else {
                    showSnack(s);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_device_ablity);
        // Saved state takes priority over the intent, so the updated bind type survives
        // recreation.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable(EXTRA_DEVICE);
            abilityUsed = savedInstanceState.getBoolean(EXTRA_ABLITY_USED, false);
        } else {
            device = getIntent().getParcelableExtra(EXTRA_DEVICE);
            abilityUsed = getIntent().getBooleanExtra(EXTRA_ABLITY_USED, false);
        }
        setTitle(device.getName());
        nameView = findViewById(R.id.name);
        bindButton = findViewById(R.id.bind);
        nameView.setText(device.getBindAblityName());
        // The label reflects the current bind state and is flipped again in bindAbility on
        // success.
        bindButton.setText(isBound() ? R.string.vehicle_device_debind_ablity : R.string.vehicle_device_bind_ablity);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBindClick();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_DEVICE, device);
        outState.putBoolean(EXTRA_ABLITY_USED, abilityUsed);
    }
}
