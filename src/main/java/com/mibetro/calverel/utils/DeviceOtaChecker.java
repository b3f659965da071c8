package com.mibetro.calverel.utils;

import android.content.Context;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.interactor.versionapi.CheckNewRom;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.DBDeviceOtaInfo;
import com.mibetro.calverel.model.DeviceVersionInfo;
import com.mibetro.calverel.model.SimPluginDetail;
import com.mibetro.calverel.model.CustomException;

import java.util.List;

import io.reactivex.Observable;

import callback.ResultCallback;

/**
 * Firmware checks against the cloud (/versionApi/V3/checkNewRomFromApp through CheckNewRom) for a
 * dash cam and for its 4G plugin, and lookups of the answers CheckNewRom stored.
 */
public class DeviceOtaChecker {

    private DeviceOtaChecker() {
    }

    /**
     * Id under which the 4G plugin of a plugin family is checked and its OTA row stored, built from
     * the plugin's channel.
     */
    public static String buildPluginDeviceId(String channel, String plugin) {
        return plugin + "_" + channel;
    }

    /** Key of the stored OTA row of the 4G module with this channel. */
    public static String getOtaKey(String channel4G, String plugin) {
        return buildPluginDeviceId(channel4G, plugin);
    }

    /** The stored answer for deviceId; completes empty when none is stored. */
    public static Observable<DBDeviceOtaInfo> checkByDeviceId(Context context, String deviceId) {
        return Observable.fromCallable(() -> {
            DBDeviceOtaInfo info = DeviceDatabase.getInstance(context).getOtaInfo(deviceId);
            return info != null ? java.util.Collections.singletonList(info) : java.util.Collections.<DBDeviceOtaInfo>emptyList();
        }).flatMapIterable(list -> list);
    }

    /** The stored answer for a 4G module channel; completes empty when none is stored. */
    public static Observable<DBDeviceOtaInfo> checkByChannel(Context context, Long channel) {
        return Observable.fromCallable(() -> {
            DBDeviceOtaInfo info = DeviceDatabase.getInstance(context).findOtaInfoByChannel(channel);
            return info != null ? java.util.Collections.singletonList(info) : java.util.Collections.<DBDeviceOtaInfo>emptyList();
        }).flatMapIterable(list -> list);
    }

    /**
     * Asks the cloud for the camera's firmware. currentVersion is the version last read from the
     * camera; a device not in the database gives an empty DeviceVersionInfo.
     */
    public static Observable<DeviceVersionInfo> fetchDeviceOta(Context context, CalveRel calveRel, String deviceId) {
        return Observable.defer(() -> {
            DeviceDatabase database = DeviceDatabase.getInstance(context);
            final DBDevice device = database.getDevice(deviceId);
            if (device == null) {
                return Observable.just(new DeviceVersionInfo());
            }
            DBDeviceInfo deviceInfo = database.findDeviceInfo(deviceId);
            final String version = deviceInfo != null ? deviceInfo.getFWversion() : null;
            return Observable.<DBDeviceOtaInfo>create(emitter -> new CheckNewRom(context, new ResultCallback<DBDeviceOtaInfo>() {
                @Override
                public void onResponse(DBDeviceOtaInfo result) {
                    emitter.onNext(result != null ? result : new DBDeviceOtaInfo(deviceId));
                    emitter.onComplete();
                }

                @Override
                public void onError(int code, String message) {
                    emitter.tryOnError(new CustomException(code, message));
                }
            }).checkNewRom(device.getChannel(), device.getType(), device.getModule(), deviceId,
                    version == null ? "" : version, "a", calveRel.getCalveRelCategory()))
                    .map(info -> {
                        DeviceVersionInfo versionInfo = new DeviceVersionInfo();
                        versionInfo.deviceId = deviceId;
                        versionInfo.currentVersion = version;
                        versionInfo.info = info.getVersion() != null ? info : null;
                        return versionInfo;
                    });
        });
    }

    public static Observable<DeviceVersionInfo> getOtaInfo(Context context, CalveRel calveRel, String deviceId) {
        return fetchDeviceOta(context, calveRel, deviceId);
    }

    /** Asks the cloud for the firmware of the 4G plugin described by pluginDetail. */
    public static Observable<DBDeviceOtaInfo> fetchPluginOtaInfo(Context context, SimPluginDetail pluginDetail) {
        return Observable.create(emitter -> new CheckNewRom(context, new ResultCallback<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(DBDeviceOtaInfo result) {
                emitter.onNext(result != null ? result : new DBDeviceOtaInfo(pluginDetail.getPluginDeviceId()));
                emitter.onComplete();
            }

            @Override
            public void onError(int code, String message) {
                emitter.tryOnError(new CustomException(code, message));
            }
        }).checkNewRom(pluginDetail.getPluginDeviceChannel(), pluginDetail.getPluginDeviceType(),
                pluginDetail.getPluginDeviceModule(), pluginDetail.getPluginDeviceId(),
                pluginDetail.getPluginSoftWareVersion(),
                pluginDetail.getPluginSubSoftWareVersion() == null ? "" : pluginDetail.getPluginSubSoftWareVersion(), 0));
    }

    /**
     * Firmware state of the dash cam's 4G plugin. Without plugin details (no plugin, or never
     * activated) the result is an empty DeviceVersionInfo.
     */
    public static Observable<DeviceVersionInfo> fetchPluginOta(Context context, CalveRel calveRel, String deviceId, SimPluginDetail pluginDetail) {
        if (pluginDetail == null || pluginDetail.getPluginDeviceId() == null) {
            return Observable.just(new DeviceVersionInfo());
        }
        return fetchPluginOtaInfo(context, pluginDetail).map(info -> {
            DeviceVersionInfo versionInfo = new DeviceVersionInfo();
            versionInfo.deviceId = pluginDetail.getPluginDeviceId();
            versionInfo.currentVersion = pluginDetail.getPluginSoftWareVersion();
            versionInfo.info = info.getVersion() != null ? info : null;
            return versionInfo;
        });
    }

    public static Observable<DeviceVersionInfo> get4gOtaInfo(Context context, CalveRel calveRel, String deviceId, SimPluginDetail pluginDetail) {
        return fetchPluginOta(context, calveRel, deviceId, pluginDetail);
    }

    /** Camera firmware first, 4G plugin second, as CalveRel.checkDeviceOta builds them. */
    public static Observable<List<DeviceVersionInfo>> checkDeviceOta(Context context, CalveRel calveRel, String deviceId) {
        return calveRel.checkDeviceOta(deviceId, null);
    }

    public static Observable<List<DeviceVersionInfo>> check(Context context, CalveRel calveRel, String deviceId) {
        return checkDeviceOta(context, calveRel, deviceId);
    }
}
