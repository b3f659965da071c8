/*
 * Merges two time-ordered streams of raw device JSON, card devices and offline devices, into one
 * list of PlatformDevice ordered by bind time. fillPage pulls items from the two
 * DeviceListPipeLine buffers, converts each one through the plugin that supports its type and
 * appends it. It holds one converted look-ahead item per stream until the other stream can be
 * compared with it. When plugin syncing is on, each plugin is told the device it most recently
 * produced, and plugins are cleared when a load ends empty. The per-position getters and
 * deleteDevice serve the list adapter.
 */
package com.mibetro.midrive.app.device;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;

import functions.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListManager {

    /**
     * Plugin id given to devices whose type no plugin supports. deleteDevice and hasOta check for
     * it before looking up a plugin.
     */
    private static final String UNKNOWN_PLUGIN = "unkown";

    private List<PlatformDevice> devices = new ArrayList<>();
    private Map<DeviceType, IPlatformPlugin> pluginByType = new HashMap<>();
    private Context context;
    private Boolean syncPlugins;
    /**
     * For each plugin id, the device that plugin most recently returned during the current load.
     * It is passed back into the next updateDevice call and emptied by clear.
     */
    private Map<String, PlatformDevice> lastDeviceByPlugin = new HashMap<>();
    private Map<String, IPlatformPlugin> pluginMap;
    private DeviceListPipeLine cardPipeLine;
    private DeviceListPipeLine offlinePipeLine;

    // 表示下一个数据是的item，pipeline里每次只有一条，消息队列模型
    PlatformDevice pendingCardDevice;
    PlatformDevice pendingOfflineDevice;

    /**
     * Indexes every plugin by each DeviceType it supports. If two plugins claim the same type, the
     * one met later in the map's iteration wins.
     */
    public DeviceListManager(Context context, boolean syncPlugins,
                             DeviceListPipeLine cardPipeLine, DeviceListPipeLine offlinePipeLine) {
        this.context = context;
        this.syncPlugins = syncPlugins;
        pluginMap = BaseApplication.fromContext(context).getPlatformPlugins();
        for (IPlatformPlugin plugin : pluginMap.values()) {
            List<DeviceType> deviceTypeList = plugin.supportList();
            for (DeviceType deviceType : deviceTypeList) {
                pluginByType.put(deviceType, plugin);
            }
        }
        this.cardPipeLine = cardPipeLine;
        this.offlinePipeLine = offlinePipeLine;
    }

    /**
     * Returns null for an exhausted pipeline, which fillPage treats as no pending item. With
     * syncing on, the plugin receives its previous device from this load and the result replaces
     * it.
     */
    private PlatformDevice toPlatformDevice(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        DeviceType deviceType = parseDeviceType(obj);
        IPlatformPlugin plugin = pluginByType.get(deviceType);
        PlatformDevice device;
        if (plugin != null) {
            if (syncPlugins) {
                device = plugin.updateDevice(obj.toJSONString(), lastDeviceByPlugin.get(plugin.getPlugin()));
                lastDeviceByPlugin.put(plugin.getPlugin(), device);
            } else {
                device = plugin.updateDevice(obj.toJSONString());
            }
        } else {
            device = createUnknownDevice(obj);
        }
        return device;
    }

    /**
     * A null or unknown device fails at once with the unknown-device message, and an exception
     * thrown by the callback is only printed. Otherwise the device is removed from the list at the
     * same position only after the plugin reports success.
     */
    public void deleteDevice(int position, ResultCallback<Boolean, String> callback) {
        PlatformDevice platformDevice = devices.get(position);
        if (platformDevice == null || UNKNOWN_PLUGIN.equals(platformDevice.getPlugin())) {
            try {
                callback.onResult(false, context.getString(R.string.unknow_device));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pluginMap.get(platformDevice.getPlugin()).deleteDevice(platformDevice, new ResultCallback<Boolean, String>() {
                @Override
                public void onResult(Boolean data, String errMsg) throws Exception {
                    if (data) {
                        devices.remove(position);
                    }
                    callback.onResult(data, errMsg);
                }
            });
        }
    }

    public PlatformDevice createUnknownDevice(JSONObject obj) {
        PlatformDevice device = new PlatformDevice();
        device.setPlugin(UNKNOWN_PLUGIN);
        device.setName(context.getString(R.string.unknow_device));
        // The cast keeps a Long value. Any other type throws, and the catch keeps 0. A missing key
        // casts to null, which leaves the bind time null.
        Object rawBindTime = obj.get("bindTime");
        Long bindTime = 0l;
        try {
            bindTime = (Long) rawBindTime;
        } catch (Exception e) {
        }
        device.setBindTime(bindTime);
        return device;
    }

    public int getSimpleIcon(int position) {
        IPlatformPlugin plugin = pluginMap.get(devices.get(position).getPlugin());
        if (plugin == null) {
            return R.mipmap.ic_unkown_device;
        } else {
            return plugin.getPluginSimpleIcon();
        }
    }

    public boolean canDeleteDevice(int position) {
        IPlatformPlugin plugin = pluginMap.get(devices.get(position).getPlugin());
        if (plugin == null) {
            return false;
        }
        return plugin.supportDeleteDevice();
    }

    public int getSmallIcon(int position) {
        IPlatformPlugin plugin = pluginMap.get(devices.get(position).getPlugin());
        if (plugin == null) {
            return R.mipmap.ic_unkown_device;
        } else {
            return plugin.getPluginSmallIcon();
        }
    }

    /**
     * True while either stream still has a look-ahead item or a pipeline that has not completed,
     * which means more devices may still be merged.
     */
    public boolean hasPendingData() {
        return pendingCardDevice != null || pendingOfflineDevice != null ||
                !cardPipeLine.complete() || !offlinePipeLine.complete();
    }

    public boolean hasOta(int position) {
        PlatformDevice platformDevice = devices.get(position);
        if (platformDevice == null || UNKNOWN_PLUGIN.equals(platformDevice.getPlugin())) {
            return false;
        } else {
            return pluginMap.get(platformDevice.getPlugin()).hasDeviceOta(platformDevice);
        }
    }

    /**
     * Appends up to count devices in ascending bind-time order and returns how many were added.
     * Because the loop is a do-while, a count of 0 still handles one item and returns 1.
     */
    public int fillPage(int count) {
        if (pendingCardDevice == null) {
            pendingCardDevice = toPlatformDevice(cardPipeLine.next());
        }
        if (pendingOfflineDevice == null) {
            pendingOfflineDevice = toPlatformDevice(offlinePipeLine.next());
        }
        int i = 0;
        do {
            if (pendingCardDevice != null && pendingOfflineDevice != null) {
                // Card wins ties and any null time. For example, card 100 against offline 100
                // takes the card device, and card 120 against offline 100 takes the offline
                // device.
                if (pendingCardDevice.getBindTime() == null || pendingOfflineDevice.getBindTime() == null ||
                        pendingCardDevice.getBindTime() <= pendingOfflineDevice.getBindTime()) {
                    addDevice(pendingCardDevice);
                    pendingCardDevice = toPlatformDevice(cardPipeLine.next());
                } else {
                    addDevice(pendingOfflineDevice);
                    pendingOfflineDevice = toPlatformDevice(offlinePipeLine.next());
                }
            } else {
                // card list exhausted: keep taking from the offline list
                if (pendingCardDevice == null && cardPipeLine.complete() && pendingOfflineDevice != null) {
                    addDevice(pendingOfflineDevice);
                    pendingOfflineDevice = toPlatformDevice(offlinePipeLine.next());
                    continue;
                }
                // With one look-ahead missing, the loop stops while the offline pipeline is
                // incomplete or no card item remains. This keeps order until the other stream's
                // next page arrives.
                if (pendingOfflineDevice != null || !offlinePipeLine.complete() || pendingCardDevice == null) {
                    break;
                }
                addDevice(pendingCardDevice);
                pendingCardDevice = toPlatformDevice(cardPipeLine.next());
            }
        } while (++i < count);

        // An empty result clears every plugin's devices. Once both streams are fully merged, each
        // plugin with no device in this load is cleared, and the others get updateDevice with null
        // data and their last device.
        if(syncPlugins) {
            if (getCount() <= 0) {
                for (IPlatformPlugin plugin : pluginMap.values()) {
                    plugin.deleteDevices();
                }
            } else if (!hasPendingData()) {
                for (IPlatformPlugin plugin : pluginMap.values()) {
                    PlatformDevice lastDevice = lastDeviceByPlugin.get(plugin.getPlugin());
                    if (lastDevice == null) {
                        plugin.deleteDevices();
                    } else {
                        plugin.updateDevice(null, lastDevice);
                    }
                }
            }
        }
        return i;
    }

    /**
     * Appends each plugin's cached devices without clearing the list first. The list is then
     * sorted with null bind times first and the rest in ascending order.
     */
    public void collectDevices() {
        for (IPlatformPlugin plugin : pluginMap.values()) {
            List<PlatformDevice> list = plugin.getDevices();
            if (list != null && list.size() > 0) {
                devices.addAll(list);
            }
        }
        Collections.sort(devices, new Comparator<PlatformDevice>() {
            @Override
            public int compare(PlatformDevice o1, PlatformDevice o2) {
                if (o1.getBindTime() == null) {
                    return o2.getBindTime() == null ? 0 : -1;
                } else if (o2.getBindTime() == null) {
                    return 1;
                } else {
                    // The long difference is clamped into int range. For example, a difference of
                    // 3,000,000,000 becomes Integer.MAX_VALUE, so the sign of the comparison stays
                    // correct.
                    long result = o1.getBindTime() - o2.getBindTime();
                    return result < Integer.MIN_VALUE ? Integer.MIN_VALUE : (result > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) result);
                }
            }
        });
    }

    public DeviceType parseDeviceType(JSONObject obj) {
        DeviceType type = new DeviceType();
        // Fastjson's getIntValue yields 0 for a missing field, so such objects get type 0 and
        // module 0 for the plugin lookup.
        type.setType(obj.getIntValue("type"));
        type.setModule(obj.getIntValue("module"));
        return type;
    }

    /**
     * Resets the merged list and the look-ahead items only. The pipelines keep their data and are
     * replaced by the caller through setData.
     */
    public void clear() {
        lastDeviceByPlugin.clear();
        devices.clear();
        pendingCardDevice = null;
        pendingOfflineDevice = null;
    }

    public void addDevice(PlatformDevice device) {
        devices.add(device);
    }

    public List<PlatformDevice> getDevices() {
        return devices;
    }

    public PlatformDevice getDevice(int position) {
        return devices.get(position);
    }

    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    public String getDeviceName(int position) {
        return devices.get(position).getName();
    }

    public IPlatformPlugin getPlugin(int position) {
        return pluginMap.get(devices.get(position).getPlugin());
    }

}
