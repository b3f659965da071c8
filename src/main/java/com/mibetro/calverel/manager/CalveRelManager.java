/*
 * Keeps a process-wide registry of CalveRel instances, keyed by their plugin string and held
 * through weak references, and answers lookups over it by Wi-Fi SSID, BLE support, device type,
 * stored device, plugin and category. The lookups by type/module, device and device key each build
 * a DeviceType and pass it to findByDeviceType. Each scan skips registered objects that have been
 * garbage-collected, but their map entries stay. It also lazily builds and caches one
 * CategoryService per category number, all sharing the application context.
 */
package com.mibetro.calverel.manager;

import android.content.Context;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.ui.activity.bind.CategoryGuideAcivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.DeviceFeature;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DashCam中介者
 */
public class CalveRelManager {

    private static final String TAG = "f";

    /**
     * Keyed by CalveRel.getPlugin(); weak values let registered objects be collected, after which
     * get() yields null and the entry remains until the same plugin is added again.
     */
    private Map<String, WeakReference<CalveRel>> dashCams = new HashMap<>();

    /**
     * Filled lazily by getCategory, one CategoryService per category number; nothing here removes
     * entries.
     */
    private Map<Integer, CategoryService> categories = new HashMap<>();

    private Context context;

    private static CalveRelManager sInstance;

    private CalveRelManager(Context context) {
        // Keeping the application context stops the singleton from holding on to an Activity that
        // a caller passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; once the instance exists, later arguments are
     * ignored.
     */
    public synchronized static CalveRelManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new CalveRelManager(context);
        }
        return sInstance;
    }

    /**
     * Returns each live registered CalveRel whose compareWifiSSid accepts the SSID, or an empty
     * list when none match, never null.
     */
    public List<CalveRel> findByWifiSsid(String ssid) {
        List<CalveRel> result = new ArrayList<>();
        for (WeakReference<CalveRel> item : dashCams.values()) {
            if (null != item && null != item.get()) {
                if (item.get().compareWifiSSid(ssid)) {
                    result.add(item.get());
                }
            }
        }
        return result;
    }

    /**
     * Order of the result follows HashMap iteration and is unspecified.
     */
    public List<CalveRel> getBleDashCams() {
        List<CalveRel> result = new ArrayList<>();
        for (WeakReference<CalveRel> item : dashCams.values()) {
            if (null != item && null != item.get()) {
                if (item.get().supportBLE()) {
                    result.add(item.get());
                }
            }
        }
        return result;
    }

    /**
     * Example: type 2 and module 5 become a DeviceType with those two fields, which each
     * supportList is then checked against through equals.
     */
    public CalveRel findByTypeAndModule(int type, int module) {
        DeviceType deviceType = new DeviceType();
        deviceType.setType(type);
        deviceType.setModule(module);
        return findByDeviceType(deviceType);
    }

    /**
     * A null device returns null without scanning.
     */
    public CalveRel findByDevice(DBDevice device) {
        if (null != device) {
            DeviceType deviceType = new DeviceType();
            deviceType.setModule(device.getModule());
            deviceType.setType(device.getType());
            return findByDeviceType(deviceType);
        }
        return null;
    }

    /**
     * Returns the first live CalveRel whose supportList contains an equal DeviceType, or null if
     * none does. When several match, which one wins depends on HashMap iteration order.
     */
    public CalveRel findByDeviceType(DeviceType type) {
        for (WeakReference<CalveRel> item : dashCams.values()) {
            if (null != item && null != item.get()) {
                if (item.get().supportList().contains(type)) {
                    return item.get();
                }
            }
        }

        return null;
    }

    /**
     * Direct map lookup; returns null both when the plugin was never added and when its object was
     * collected.
     */
    public CalveRel findByPlugin(String plugin) {
        WeakReference<CalveRel> weakReference = dashCams.get(plugin);
        return null != weakReference ? weakReference.get() : null;
    }

    @Deprecated
    public CalveRel findByDeviceKey(String key) {
        // Resolves the key through the device database, then matches by the stored module and
        // type; an unknown key gives null.
        DBDevice dbDevice = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDevice(key);
        if (null != dbDevice) {
            DeviceType deviceType = new DeviceType();
            deviceType.setModule(dbDevice.getModule());
            deviceType.setType(dbDevice.getType());
            return findByDeviceType(deviceType);
        }
        return null;
    }

    /**
     * Matches getCalveRelCategory() by exact integer equality.
     */
    public List<CalveRel> getByCategory(int category) {
        List<CalveRel> result = new ArrayList<>();
        for (WeakReference<CalveRel> item : dashCams.values()) {
            if (null != item && null != item.get()) {
                if (item.get().getCalveRelCategory() == category) {
                    result.add(item.get());
                }
            }
        }
        return result;
    }

    /**
     * Repeated calls with the same category return the same cached instance.
     */
    public CategoryService getCategory(int category) {
        CategoryService result = categories.get(category);
        if (null == result) {
            result = new CategoryService(context, category);
            categories.put(category, result);
        }
        return result;
    }

    public void addCalveRel(CalveRel calveRel) {
        // A second CalveRel with the same plugin replaces the earlier entry.
        dashCams.put(calveRel.getPlugin(), new WeakReference<>(calveRel));
    }

    /**
     * Device feature standing for a whole category; its code, name and icon all come from the
     * category number.
     */
    public static class CategoryService extends DeviceFeature {

        /**
         * Filled only through the deprecated setDeviceType and read only by containsAnyType.
         */
        private List<DeviceType> types = new ArrayList<>();

        /**
         * Application context passed in by getCategory, used for the name and icon lookups.
         */
        private Context context;

        private int category;

        public CategoryService(Context context, int category) {
            this.context = context;
            this.category = category;
        }

        @Deprecated
        public boolean containsAnyType(List<DeviceType> supportList) {
            for (DeviceType type : supportList) {
                if (types.contains(type)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        @Deprecated
        public void setDeviceType(DeviceType type) {
            types.add(type);
        }

        @Override
        public void initialize(Context context) {
            // Opens the category guide with the caller's context rather than the stored
            // application context.
            CategoryGuideAcivity.start(context, category);
        }


        @Override
        public int getTypeId() {
            // Returns the category icon value from CalveRelUtils.
            return CalveRelUtils.getCategoryIcon(this.context, category);
        }

        @Override
        public String getName() {
            return CalveRelUtils.getCategoryName(this.context, category);
        }

        @Override
        public int getCode() {
            return category;
        }
    }
}
