/*
 * Static helpers for the air purifier module: launching the main screen for a device, posting a
 * refresh signal on the shared bus, resetting a stored device, arithmetic on three counts for a
 * cost figure and a percentage, removing a Bluetooth bond by reflection, and choosing which of the
 * two plugin singletons handles a device type. getPluginForDevice reads a stored device's module
 * and type and passes them as a DeviceType to getPluginForType, which asks each plugin's support
 * list in turn.
 */
package app.airpurifier;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.mibetro.airpurifier.Mai2AirPurifier;
import com.mibetro.airpurifier.MaiAirPurifier;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.AirPurifierManager;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.ui.activity.MainActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.ReflectUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class AirPurifierUtils {
    /**
     * Prepares the AirPurifierManager singleton before starting MainActivity, and passes the
     * device id as the "deviceId" extra.
     */
    public static void openMainActivity(Context context, String deviceId) {
        AirPurifierManager.getInstance(context).prepare();
        Intent mainIntent = new Intent();
        // Android throws when an activity is started from a non-Activity context, such as an
        // application or service context, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mainIntent.putExtra("deviceId", deviceId);
        mainIntent.setClass(context, MainActivity.class);
        context.startActivity(mainIntent);
    }

    public static void refreshDevices(Context context) {
        // Posts the string "auto_refresh" on the bus channel of the same name, so observers of
        // that channel receive it.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    public static void resetDevice(Context context, String deviceId) {
        DeviceManager dm = DeviceManager.getInstance(context);
        dm.resetDevice(deviceId);
    }

    /**
     * Doubles each count, multiplies it by 10, 20 or 30, divides by 60 and rounds the sum up to
     * two decimals. For example, 1,0,0 gives 20/60 = 0.333…, rounded up to 0.34, and 3,3,3 gives 1
     * + 2 + 3 = 6.0. The products are int arithmetic before the division, so very large counts
     * overflow.
     */
    public static Double estimateCost(int h1, int h2, int h3) {
        double cost1 = (h1 * 2) * 10 / 60.0;
        double cost2 = (h2 * 2) * 20 / 60.0;
        double cost3 = (h3 * 2) * 30 / 60.0;
        return new BigDecimal(cost1 + cost2 + cost3).setScale(2, RoundingMode.UP).doubleValue();
    }

    /**
     * Each term is doubled, divided by 60 and then by 420, 360 or 300, scaled to percent, and
     * rounded on its own before the sum. For example, h1 = 210 gives 7 / 420 * 100 = 1.67, which
     * rounds to 2. Nothing caps the sum at 100.
     */
    public static int computeFilterPercent(int h1, int h2, int h3) {
        int percent1 = (int) Math.round((h1 * 2) / 60.0 / 420 * 100);
        int percent2 = (int) Math.round((h2 * 2) / 60.0 / 360 * 100);
        int percent3 = (int) Math.round((h3 * 2) / 60.0 / 300 * 100);
        return percent1 + percent2 + percent3;
    }

    /**
     * Relative path joined with the platform separator, which gives "ota/airpurifier" on Android.
     */
    public static String getOtaDirectory(){
        return "ota" + File.separator + "airpurifier";
    }

    /**
     * Returns false without trying when the device is null or not bonded. removeBond is a hidden
     * BluetoothDevice method, so it is called by reflection on the runtime class name. Any
     * exception is swallowed and the result stays false.
     */
    public static boolean removeBond(BluetoothDevice device) {
        if (device == null || device.getBondState() == BluetoothDevice.BOND_NONE) {
            return false;
        }
        Boolean removed = false;
        try {
            removed = (Boolean) ReflectUtils.invokeMethod(device.getClass().getName(),
                    device, "removeBond", new Class[0], new Object[0]);
        } catch (Exception e) {
        }
        return removed;
    }

    /**
     * Maps the two plugin identifiers to their localized names. Any other value, null included,
     * throws IllegalArgumentException.
     */
    public static String getPluginName(Context context, String plugin) {
        if ("MaiAirPurifier".equals(plugin)) {
            return context.getString(R.string.ap_mai_plugin_name);
        } else if ("Mai2AirPurifier".equals(plugin)) {
            return context.getString(R.string.ap_mai2_plugin_name);
        } else {
            throw new IllegalArgumentException(plugin + " is not an available device!");
        }
    }

    /**
     * MaiAirPurifier is checked first, so a type listed by both plugins resolves to it. Returns
     * null when neither plugin lists the type.
     */
    public static IPlatformPlugin getPluginForType(Context context, DeviceType deviceType) {
        if (MaiAirPurifier.getInstance(context).supportList().contains(deviceType)) {
            return MaiAirPurifier.getInstance(context);
        }
        if (Mai2AirPurifier.getInstance(context).supportList().contains(deviceType)) {
            return Mai2AirPurifier.getInstance(context);
        }
        return null;
    }

    /**
     * Returns null when no device is stored under the id, or when getPluginForType finds no plugin
     * for it.
     */
    public static IPlatformPlugin getPluginForDevice(Context context, String deviceId) {
        DBDevice device = DeviceManager.getInstance(context).getDevice(deviceId);
        if (device != null) {
            DeviceType deviceType = new DeviceType();
            deviceType.setModule(device.getModule());
            deviceType.setType(device.getType());
            return getPluginForType(context, deviceType);
        }
        return null;
    }

    public static boolean isSupportedDevice(String brand) {
        return false;
    }

    /**
     * Null gives false. Otherwise the channel must be at least the fixed threshold, and the
     * threshold itself counts as supported.
     */
    public static boolean isFirmwareSupported(Long channel) {
        if (channel == null) {
            return false;
        }

        return channel >= 32001001L;
    }
}
