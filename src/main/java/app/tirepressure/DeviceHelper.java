package app.tirepressure;

import android.content.Context;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDevice;

/**
 * Plugin-level helpers shared by the tire-pressure screens: names, plugin lookup for a stored
 * device, and device-list refresh.
 */
public class DeviceHelper {

    public static final String PLUGIN_MAI = "MaiTirePressure";
    public static final String PLUGIN_MAI_EXTERNAL = "MaiTirePressureExternal";

    /** Name fragment the monitors advertise over BLE. */
    private static final String NAME_KEYWORD = "TPMS";

    public static String getPluginName(Context context, String plugin) {
        return context.getString(R.string.tp_mai_plugin_name);
    }

    public static String getDeviceName(Context context, String plugin) {
        return getPluginName(context, plugin);
    }

    public static String getDeviceModelName(Context context, String plugin) {
        return getPluginName(context, plugin);
    }

    public static String getProductName(Context context, String pluginName) {
        return pluginName;
    }

    public static String getNameKeyword(String plugin) {
        return NAME_KEYWORD;
    }

    /** The plugin a scanned BLE name belongs to: external-sensor units advertise an "E" suffix. */
    public static String getPluginFromName(String name) {
        if (name != null && name.toUpperCase().endsWith("E")) {
            return PLUGIN_MAI_EXTERNAL;
        }
        return PLUGIN_MAI;
    }

    /** A device's firmware channel fits a plugin when it is not older than the plugin's channel. */
    public static boolean isChannelSupported(Integer channel, IPlatformPlugin plugin) {
        if (channel == null) {
            return false;
        }
        Long pluginChannel = plugin.getDefaultChannel();
        return pluginChannel == null || channel.longValue() >= pluginChannel;
    }

    /** The registered plugin a stored monitor belongs to, null when the device is unknown. */
    public static IPlatformPlugin getPluginByDeviceId(Context context, String deviceId) {
        DBDevice device = DeviceManager.getInstance(context).getDevice(deviceId);
        if (device == null) {
            return null;
        }
        String plugin = device.getModule() != null && device.getModule() == 12002 ? PLUGIN_MAI_EXTERNAL : PLUGIN_MAI;
        return BaseApplication.fromContext(context).getPlatformPlugins().get(plugin);
    }

    public static IPlatformPlugin getPlatformPlugin(Context context, String deviceId) {
        return getPluginByDeviceId(context, deviceId);
    }

    public static IPlatformPlugin getPlugin(Context context, String deviceId) {
        return getPluginByDeviceId(context, deviceId);
    }

    /** The host's view of a stored monitor, null when unknown. */
    public static PlatformDevice getDevice(Context context, String deviceId) {
        IPlatformPlugin plugin = getPluginByDeviceId(context, deviceId);
        return plugin != null ? plugin.getDevice(deviceId) : null;
    }

    /** Tells the device list to reload. */
    public static void notifyDeviceListChanged(Context context) {
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    public static void onDeviceBound(Context context, String deviceId) {
        notifyDeviceListChanged(context);
    }

    /** Drops every stored monitor of the plugin. */
    public static void clearCache(Context context, String plugin) {
        DeviceManager.getInstance(context).deleteDevices(plugin);
    }
}
