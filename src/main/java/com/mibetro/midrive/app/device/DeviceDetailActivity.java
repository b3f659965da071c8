/*
 * Shows the detail screen for one platform device, taken from the saved state or the "device"
 * intent extra, and embeds the detail fragment supplied by the plugin that owns it. The owning
 * plugin is found by looking up device.getPlugin() in the application's plugin map. When that
 * plugin supports deletion, an unbind button runs showDeleteConfirm, then confirmDelete, then
 * removeDevice, then plugin.deleteDevice. On success it posts "auto_refresh" on LiveDataBus, sets
 * RESULT_OK and finishes, and the device list screen reacts to that result. The device field is
 * the shared state: it is written in onCreate, saved in onSaveInstanceState and read by the delete
 * path.
 */
package com.mibetro.midrive.app.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import functions.ResultCallback;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Map;

@Route(path = "/plugin/deviceDetails")
public class DeviceDetailActivity extends BaseActivity {

    private final static String TAG = "DeviceDetailActivity";

    private PlatformDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);

        ImmersionBar.with(this).statusBarColor(R.color.bg_color_f7f7f7).navigationBarColor(R.color.bg_color_f7f7f7).init();
        applyBarTheme(true, ContextCompat.getColor(this, R.color.bg_color_f7f7f7));

        setTitle(R.string.device_manager);

        Map<String, IPlatformPlugin> map = BaseApplication.fromContext(this).getPlatformPlugins();
        // Saved state takes precedence, so a recreated activity uses the device stored under
        // "device" by onSaveInstanceState, the same key as the intent extra.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable("device");
        } else {
            device = getIntent().getParcelableExtra("device");
        }
        // Throwing aborts creation, so callers must always put a PlatformDevice parcelable under
        // "device".
        if (device == null) {
            LogUtils.e(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        // The plugin may be null when no plugin is registered under the device's plugin key; in
        // that case neither a fragment nor the unbind button is set up.
        final IPlatformPlugin plugin = map.get(device.getPlugin());
        // getDeviceDetailFragment is called twice, once to test for null and again to get the
        // fragment that is added.
        if ((plugin != null) && (plugin.getDeviceDetailFragment(device) != null)) {
            // If the plugin no longer knows this device id, the activity closes at once, and the
            // early return also skips the unbind setup below.
            if (plugin.getDevice(device.getDeviceId()) == null) {
                finish();
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_container, plugin.getDeviceDetailFragment(device));
            transaction.commit();
        }

        // The unbind button is shown only for plugins that allow deletion; otherwise it keeps
        // whatever visibility the layout gives it.
        if (plugin != null && plugin.supportDeleteDevice()) {
            TextView unBind = (TextView) findViewById(R.id.tvUnBind);
            unBind.setVisibility(View.VISIBLE);
            unBind.setOnClickListener(v -> showDeleteConfirm(plugin, v));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WifiNetworkUtils.unbindProcessFromNetwork(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("device", device);
    }

    private void confirmDelete(IPlatformPlugin plugin, View v) {
        removeDevice(plugin, device);
    }

    /**
     * Progress stays visible until the plugin calls back; a true result ends the screen, and any
     * other result leaves it open with the plugin's message in a snackbar.
     */
    private void removeDevice(IPlatformPlugin plugin, PlatformDevice device) {
        showProgress();
        plugin.deleteDevice(device, new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String message) throws Exception {
                hideProgress();
                if (result) {
                    LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                    // RESULT_OK tells DevicesActivity, which started this screen with
                    // REQUEST_CODE_DEVICE_DETAIL, to reload its list on return.
                    DeviceDetailActivity.this.setResult(RESULT_OK);
                    finish();
                } else {
                    showSnack(message);
                }
            }
        });
    }

    /**
     * The message is formatted with the device name; cancel has no listener, and confirm goes to
     * confirmDelete.
     */
    private void showDeleteConfirm(final IPlatformPlugin plugin, View v) {
        ActionDialog deleteConfirm = new ActionDialog(this);
        deleteConfirm.setMessage(String.format(getString(R.string.device_delete_confirm), device.getName()));
        deleteConfirm.setLeftButton(getString(R.string.cancel), null);
        deleteConfirm.setRightButton(getString(R.string.confirm), v1 -> confirmDelete(plugin, v1));
        deleteConfirm.show();
    }

}
