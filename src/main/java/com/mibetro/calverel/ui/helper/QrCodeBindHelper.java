/*
 * Checks a scanned QR payload and, if it describes a Bluetooth bind this app can handle, starts
 * the bind flow in the hosting activity. handleQrCodeBind runs its checks in order and returns
 * false at the first one that fails. An environment mismatch shows a retry dialog and still
 * returns true. Once every check passes, confirmBleBind asks for Bluetooth permission.
 * startBleBind then either opens an already known device or launches BleBindActivity, and each
 * branch of that flow finishes the activity.
 */
package com.mibetro.calverel.ui.helper;

import android.content.Context;
import android.content.Intent;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;

import functions.ThrowingRunnable;

import org.json.JSONObject;

import java.util.List;

/**
 * 扫码配网帮助类
 */
public class QrCodeBindHelper {

    private static final String TAG = "n";

    /**
     * Only payloads whose top-level "action" equals this value are handled; a missing action reads
     * as -1.
     */
    private static final int BIND_ACTION = 100;

    private BaseProjectActivity activity;

    /**
     * The context must be a BaseProjectActivity; the cast throws otherwise.
     */
    public QrCodeBindHelper(Context context) {
        this.activity = (BaseProjectActivity) context;
    }

    /**
     * 蓝牙绑定扫码处理。
     * 1. 扫出来是不是正常的二维码
     * 2. 二维码是不是当前app需要处理的
     * 3. 正式版App只能处理正式环境二维码，测试版App只能处理测试环境二维码
     * 4. 绑定二维码内容是否包含该设备不支持的信息
     *
     * @param qrCode   二维码内容
     * @param callback 环境不匹配提示框中重试或取消时的回调
     * @return true:扫描内容是合法的 false:不合法的扫描内容
     */
    public boolean handleQrCodeBind(IPlatformPlugin projectIPlatformPlugin, String qrCode, ThrowingRunnable callback) {
        if (projectIPlatformPlugin == null) {
            return false;
        }

        try {
            // Any parse problem ends in the catch below and returns false. This covers invalid
            // JSON, a missing "content" object, and a deviceType, deviceModel or channel that is
            // absent or not numeric, because optString then yields text that parseInt rejects.
            JSONObject json = new JSONObject(qrCode);

            int action = json.optInt("action", -1);
            if (action != BIND_ACTION) {
                return false;
            }
            // env and mac come from the nested content object, while the three numbers are read
            // from the top level as strings.
            JSONObject content = json.getJSONObject("content");
            String env = content.optString("env");
            String mac = content.optString("mac");
            int deviceType = Integer.parseInt(json.optString("deviceType"));
            int deviceModel = Integer.parseInt(json.optString("deviceModel"));
            int channel = Integer.parseInt(json.optString("channel"));

            List<DeviceType> deviceTypes = projectIPlatformPlugin.supportList();
            // The type and model pair must be in the plugin's support list. For example,
            // deviceType "3" with deviceModel "7" passes only if a DeviceType built from 3 and 7
            // is found by contains.
            if (!deviceTypes.contains(new DeviceType(deviceType, deviceModel))) {
                return false;
            }
            BaseApplication app = BaseApplication.fromContext(BaseApplication.getAppContext());
            if (!app.shouldRegisterPlugin(projectIPlatformPlugin)){
                return false;
            }
            // 即使是platform支持的设备类型，也不是所有的channel都支持
            if (!CalveRelUtils.isDeviceSupported(channel, projectIPlatformPlugin)) {
                return false;
            }

            LogUtils.d("QRCode bind: " + mac + " " + env);

            // An env of "user" is rejected in silent mode, and any other env, including a missing
            // one, is rejected outside silent mode. Both cases show a retry dialog and return
            // true, because the code itself was valid.
            if ("user".equals(env)) {
                if (BaseApplication.fromContext(activity).isSilentMode()) {
                    showErrorDialog(activity.getString(R.string.dc_add_device_env_produce), callback);
                    return true;
                }
            } else {
                if (!BaseApplication.fromContext(activity).isSilentMode()) {
                    showErrorDialog(activity.getString(R.string.dc_add_device_env_debug), callback);
                    return true;
                }
            }

            confirmBleBind(projectIPlatformPlugin, mac, deviceType, deviceModel, channel, callback);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public void showErrorDialog(String message, ThrowingRunnable callback) {
        ActionDialog errorDialog = new ActionDialog(activity);
        errorDialog.setMessage(message);
        // Going back finishes the activity. Retry and cancelling the dialog both run the caller's
        // callback, and any exception it throws is only printed.
        errorDialog.setLeftButton(activity.getString(R.string.goback), v -> activity.finish());
        errorDialog.setRightButton(activity.getString(R.string.retry), v -> {
            try {
                callback.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        errorDialog.setOnCancelListener(dialog -> {
            try {
                callback.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        errorDialog.show();
    }

    public void confirmBleBind(IPlatformPlugin plugin, String mac, int deviceType, int deviceModel, int channel, ThrowingRunnable callback) {
        // The first action finishes the activity and the second starts the bind; the callback
        // argument is not used on this path.
        ActivityNavigator.requestBluetoothPermission(activity, () ->
                        activity.finish(),

                () -> {
                    startBleBind(plugin, mac, deviceType, deviceModel, channel);
                });
    }

    private void startBleBind(IPlatformPlugin plugin, String mac, int deviceType, int deviceModel, int channel) {
        // A device already stored with this Bluetooth MAC is opened directly instead of being
        // bound again.
        DBDevice d = DeviceDatabase.getInstance(activity).findDeviceByBtMac(mac);
        if (d != null) {
            CalveRelUtils.startMainActivity(activity, d.getDeviceId());
            activity.finish();
            return;
        }

        Intent intent = new Intent(activity, BleBindActivity.class);
        intent.putExtra("plugin", plugin.getPlugin());
        intent.putExtra("ble_device_type", deviceType);
        intent.putExtra("ble_device_model", deviceModel);
        // The channel is widened to long, so the extra must be read back as a long.
        intent.putExtra("ble_device_channel", (long) channel);
        intent.putExtra("ble_device_mac", mac);
        activity.startActivity(intent);
        activity.finish();
    }

}
