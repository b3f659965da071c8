/*
 * Base class a device platform plugin extends. The abstract methods it must supply cover identity,
 * supported device types, device lookup and storage, snapshot views and detail fragments, vehicle
 * binding, firmware checks and icons. The concrete methods are opt-out defaults that return null,
 * false or an empty result, or do nothing, so a plugin overrides only the features it has. Two
 * values are held as state, the default channel and an override support list, and both are stored
 * just as the caller passes them.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.mibetro.midrive.base.map.model.TripDetail;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.helper.AutoRunObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.ArrayList;
import java.util.List;

import functions.Consumer;
import functions.Mapper;
import functions.ResultCallback;
import functions.ThrowingRunnable;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONObject;

public abstract class IPlatformPlugin {

    /**
     * Null until overWriteSupportList is called. The list is kept by reference, not copied.
     */
    private List<Pair<DeviceType, List<Long>>> mOverWriteSupportList;

    /**
     * The plugin type
     */
    public abstract String getPlugin();

    public abstract String getPluginName();

    public DeviceFeature getPlatformPluginCategory() {
        return null;
    }

    /**
     * Get the supported device type of the platform
     */
    public abstract List<DeviceType> supportList();

    /**
     * supportList must be non-empty, since its first type is used. That call goes to
     * setDeviceChannel, which does nothing unless a subclass overrides it, and the value is then
     * stored for getDefaultChannel.
     */
    public void setDefaultChannel(Long defaultChannel) {
        setDeviceChannel(supportList().get(0), defaultChannel);
        mDefaultChannel = defaultChannel;
    }

    @Deprecated
    public void setDeviceChannel(DeviceType deviceType, Long channel) {

    }

    private Long mDefaultChannel;

    /**
     * Null until setDefaultChannel runs.
     */
    public Long getDefaultChannel() {
        return mDefaultChannel;
    }

    public abstract Long getDeviceChannel(PlatformDevice device);

    /**
     * Get device snapshot view
     */
    public abstract DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater);

    /**
     * Uses the regular snapshot view unless a subclass supplies a separate one.
     */
    public DeviceSnapshotView getDeviceSnapshotViewR3(Context context, LayoutInflater inflater) {
        return getDeviceSnapshotView(context, inflater);
    }

    /**
     * Get device snapshot observable
     */
    public abstract AutoRunObservable getDeviceSnapshotObservable(Context context, BaseService service, PlatformDevice device);

    /**
     * Obtain device details fragment
     *
     * @param device Device
     * @return device details fragment
     */
    public abstract Fragment getDeviceDetailFragment(PlatformDevice device);

    /**
     * Handle qr code result
     */
    public boolean handleQRCode(Context context, String qrStr, ThrowingRunnable notHandleListener) {
        // Returning false reports the code as not handled, and this default never runs
        // notHandleListener.
        return false;
    }

    public abstract PlatformDevice updateDevice(String deviceId, PlatformDevice deviceInfo);
    public abstract PlatformDevice updateDevice(String deviceId);

    public abstract PlatformDevice getDevice(String deviceId);

    public abstract List<PlatformDevice> getDevices();

    public List<PlatformDevice> getOfflineLocalDevices() {
        // Returns a new empty list on each call, so callers may change it without affecting the
        // plugin.
        return new ArrayList<PlatformDevice>();
    }

    public boolean supportDeleteDevice() {
        // Deletion is allowed unless a subclass says otherwise.
        return true;
    }

    public abstract void deleteDevices();

    public abstract void deleteDevice(PlatformDevice device, ResultCallback<Boolean, String> callback);

    public abstract boolean deviceBindVehicle(long carId, PlatformDevice device, int bindAbility, ResultCallback<Boolean, String> callback);

    /**
     * 解绑device对carId的设备权限
     *
     * @param carId    解绑carId
     * @param device    解绑device
     * @param callback 操作回调
     */
    public abstract void debindDeviceAccountCar(long carId, PlatformDevice device, ResultCallback<Boolean, String> callback);

    public abstract void startH5Helper(Context context);

    public abstract void addDevice(Context context);

    public abstract void clearCache(Context context);

    /**
     * @return 是否有固件升级
     */
    public abstract boolean hasDeviceOta(PlatformDevice device);

    /**
     * 检查是否有固件升级
     */
    public abstract void checkDeviceOta(Consumer<Boolean> consumer);

    public NotifyMsgHandler convertNotifyMessage(Context context, NotifyMsg msg) {
        // Null means this plugin supplies no handler for the message.
        return null;
    }

    @DrawableRes
    public abstract int getPluginIcon();

    @DrawableRes
    public int[] getPluginMasterLogoRes() {
        return null;
    }

    /**
     * The single-prefix form defaults to null while the array form defaults to an empty array, so
     * callers of each need a different empty check.
     */
    public String getWifiSSIDPrefix() {
        return null;
    }

    public String[] getWifiSSidPrefixs() {
        return new String[0];
    }

    /**
     * Null means the plugin recognizes no BLE scan results.
     */
    public Mapper<ScanResult, BleDevice> bleScanResultRecognizer() {
        return null;
    }

    public abstract String getDeviceVersion(PlatformDevice device);

    public String getDeviceSubVersion(PlatformDevice device) {
        // Every plugin reports sub-version a unless it overrides this.
        return "a";
    }

    public void bindBleDevice(Context context, BleDevice mDevice) {
    }

    public abstract Integer getDeviceType(PlatformDevice platformDevice);

    public abstract Integer getDeviceModule(PlatformDevice platformDevice);

    /**
     * 离线设备上报接口
     * @return false 不需要上报
     */
    public boolean reportOfflineDeviceStatus(ResultCallback<Boolean, String> resultCallback) {
        return false;
    }

    /**
     * 本地离线设备上报接口
     * @return false 不需要上报
     */
    public boolean reportOfflineLocalDevice(ResultCallback<Boolean, String> resultCallback) {
        return false;
    }

    /**
     * 强制ota固件升级
     * @return 默认不需要
     */
    public boolean needOtaForced(PlatformDevice device) {
        return false;
    }

    /**
     * 跳转到升级页
     */
    public void toDeviceUpgradeActivity(Context appContext, String deviceId) {}

    @DrawableRes
    public abstract int getPluginSmallIcon();

    @DrawableRes
    public abstract int getPluginSimpleIcon();

    public abstract int getOrderIndex();

    public String getConfigKey() {
        return null;
    }

    public void parseConfigJson(JSONObject jsonData) {

    }

    public List<Pair<DeviceType, List<Long>>> getOverWriteSupportList() {
        // Returns the stored list itself, or null when no override was set.
        return mOverWriteSupportList;
    }

    /**
     * 覆盖原始的设备支持属性
     */
    public void overWriteSupportList(List<Pair<DeviceType, List<Long>>> overWriteSupportList) {
        this.mOverWriteSupportList = overWriteSupportList;
    }

    public boolean handlerWXResp(BaseProjectActivity activity, String type, int what, String msg) {
        // False means this plugin did not handle the response.
        return false;
    }

    public void disconnectDeviceIfneed() {
    }

    public String getDeviceNameById(Long deviceCount, String plugin) {
        // Both arguments are ignored, and the plugin name is returned for any id.
        return getPluginName();
    }

    public void netDiagnosis(String host) {

    }

    public void startTripDetailsActivity(Context context, TripDetail tripDetail) {
    }
}
