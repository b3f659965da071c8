package com.mibetro.midrive.app.model;

import android.util.Pair;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Device plugins offered by the app (assets/plugins.xml), grouped by category in file order.
 */
public class PluginList {

    private final Map<String, List<Plugin>> pluginsByCategory = new LinkedHashMap<>();

    /**
     * Adds a category with a copy of its plugins, so later removals leave the caller's list alone.
     */
    public void addPlugin(String category, List<Plugin> plugins) {
        List<Plugin> copy = new ArrayList<>();
        if (plugins != null) {
            copy.addAll(plugins);
        }
        pluginsByCategory.put(category, copy);
    }

    public List<String> getCategoryList() {
        return new ArrayList<>(pluginsByCategory.keySet());
    }

    public List<Plugin> getPluginListByCategory(String category) {
        List<Plugin> plugins = pluginsByCategory.get(category);
        return plugins != null ? plugins : new ArrayList<Plugin>();
    }

    /**
     * All plugins of all categories, as a new list.
     */
    public List<Plugin> getPluginList() {
        List<Plugin> all = new ArrayList<>();
        for (List<Plugin> plugins : pluginsByCategory.values()) {
            all.addAll(plugins);
        }
        return all;
    }

    /**
     * Removes the plugin from whichever category holds it.
     */
    public boolean remove(Plugin plugin) {
        boolean removed = false;
        for (List<Plugin> plugins : pluginsByCategory.values()) {
            removed |= plugins.remove(plugin);
        }
        return removed;
    }

    /**
     * One plugin entry: the device type and model it handles, an optional default channel, the
     * channel lists that replace the plugin's own for other device types, and its release status.
     */
    public static class Plugin {

        /**
         * Status value of a released plugin; other values are shown only in debug mode or to beta
         * users.
         */
        public static final int STATUS_RELEASE = 1;

        private String description;
        private Integer type;
        private Integer module;
        private Long channel;
        private Integer status;
        private List<Pair<DeviceType, List<Long>>> overWriteSupportList;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public Integer getModule() {
            return module;
        }

        public void setModule(Integer module) {
            this.module = module;
        }

        public Long getChannel() {
            return channel;
        }

        public void setChannel(Long channel) {
            this.channel = channel;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public boolean isRelease() {
            return status != null && status == STATUS_RELEASE;
        }

        public DeviceType getDeviceType() {
            return new DeviceType(type, module);
        }

        public List<Pair<DeviceType, List<Long>>> getOverWriteSupportList() {
            return overWriteSupportList;
        }

        public void addOverWriteSupport(Pair<DeviceType, List<Long>> support) {
            if (support == null) {
                return;
            }
            if (overWriteSupportList == null) {
                overWriteSupportList = new ArrayList<>();
            }
            overWriteSupportList.add(support);
        }
    }
}
