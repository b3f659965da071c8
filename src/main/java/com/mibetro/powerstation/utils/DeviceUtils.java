package com.mibetro.powerstation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.powerstation.PS1001;
import com.mibetro.powerstation.PS2001;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.model.DBDevice;

import java.io.File;

/**
 * Resolves device names and plugins from device records, type/module pairs or plugin names, and
 * holds helpers for app events and image sharing. The plugin lookups all go through
 * getPluginByType, which tries the PS2001 singleton before the PS1001 singleton and returns the
 * first plugin whose supported types contain the requested DeviceType. For an unknown type or
 * device id it returns null. The name lookups recognise exactly two plugin names.
 * getPluginDisplayName throws for any other name, whereas getPluginByName returns null.
 */
public class DeviceUtils {
    public static String getDeviceName(DBDevice dbDevice) {
        // A non-empty nickname takes priority over the generated name.
        if (!TextUtils.isEmpty(dbDevice.getNickName())) {
            return dbDevice.getNickName();
        }
        Context context = BaseApplication.getAppContext();
        IPlatformPlugin iPlatformPlugin = getPluginByModule(context, dbDevice.getType(), dbDevice.getModule());
        String pluginName = iPlatformPlugin.getPluginName();
        StringBuilder deviceNameBuilder = new StringBuilder();
        // The generated name is the plugin name plus the last two bytes of the Bluetooth MAC
        // without the colon. For example, a plugin named "P" with MAC "AA:BB:CC:DD:EE:FF" becomes
        // "P-EEFF". The MAC must be at least five characters long.
        deviceNameBuilder.append(pluginName).append("-")
                .append(dbDevice.getBtMac().substring(dbDevice.getBtMac().length() - 5, dbDevice.getBtMac().length() - 3))
                .append(dbDevice.getBtMac().substring(dbDevice.getBtMac().length() - 2));
        return deviceNameBuilder.toString();
    }

    public static IPlatformPlugin getPluginByType(Context context, DeviceType deviceType) {
        // PS2001 is checked first, so a type listed by both plugins resolves to PS2001.
        if (PS2001.getInstance(context).supportList().contains(deviceType)) {
            return PS2001.getInstance(context);
        }
        if (PS1001.getInstance(context).supportList().contains(deviceType)) {
            return PS1001.getInstance(context);
        }
        return null;
    }

    public static IPlatformPlugin getPluginByModule(Context context, int type, int module) {
        DeviceType deviceType = new DeviceType(type, module);
        return getPluginByType(context, deviceType);
    }

    public static IPlatformPlugin getPluginByDeviceId(Context context, String deviceId) {
        // A device without a database record yields null rather than a lookup by type.
        DBDevice dbDevice = DeviceDatabaseManager.getInstance(context).getDevice(deviceId);
        if (dbDevice != null) {
            DeviceType deviceType = new DeviceType();
            deviceType.setModule(dbDevice.getModule());
            deviceType.setType(dbDevice.getType());
            return getPluginByType(context, deviceType);
        }
        return null;
    }

    public static IPlatformPlugin getPluginByName(Context context, String name) {
        if ("MaiPowerStation".equals(name)) {
            return PS2001.getInstance(context);
        } else if ("MaiPowerStation1001".equals(name)) {
            return PS1001.getInstance(context);
        }
        return null;
    }

    public static String getPluginDisplayName(Context context, String name) {
        if ("MaiPowerStation".equals(name)) {
            return context.getString(R.string.ps_mai_plugin_name);
        }
        if ("MaiPowerStation1001".equals(name)) {
            return context.getString(R.string.ps_1001_name);
        }
        // Unlike getPluginByName, an unrecognised name here is an error rather than a null result.
        throw new IllegalArgumentException(name + " is not an available device!");
    }

    public static void sendAutoRefreshEvent(Context mContext) {
        // postValue delivers the value to LiveData observers of the "auto_refresh" channel on the
        // main thread, so this can be called from any thread.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    public static void sendDeleteDeviceBroadcast(Context context) {
        // The broadcast stays in this process and reaches only receivers registered with
        // LocalBroadcastManager for this action.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent localIntent = new Intent();
        localIntent.setAction("com.mibetro.midrive.app.delete.device");
        localBroadcastManager.sendBroadcast(localIntent);
    }

    public static void shareImage(Activity activity, File photoFile) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(photoFile);
        } else {
            // The authority is the package name plus ".fileprovider", and it must match a
            // FileProvider declared in the manifest with a path that covers photoFile. Otherwise
            // getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // 设置文件的媒体类型，这里设置为图片
        shareIntent.setType("image/*");
        activity.startActivity(Intent.createChooser(shareIntent, ""));
    }
}
