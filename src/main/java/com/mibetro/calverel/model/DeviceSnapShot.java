/*
 * Groups one device's state as read through fastjson: the device record, its status code, the SIM
 * plugin detail with its activation status, and the list of sub-devices. The class holds no logic;
 * the @JSONField annotations fix the JSON key used for each field.
 */
package com.mibetro.calverel.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DeviceSnapShot {
    @JSONField(name = "device")
    private DBDevice device;

    @JSONField(name = "deviceStatus")
    private Integer deviceStatus;

    @JSONField(name = "simPlugin")
    private SimPluginDetail simPlugin;

    @JSONField(name = "simPluginActiveStatus")
    private Integer simPluginActiveStatus;

    /**
     * The key is spelled with a lower-case "d" in "subdevice", and a payload key has to match it
     * exactly.
     */
    @JSONField(name = "subdeviceList")
    private List<SubDevice> subdeviceList;

    public DBDevice getDevice() {
        return device;
    }

    public void setDevice(DBDevice device) {
        this.device = device;
    }

    public Integer getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(Integer deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public SimPluginDetail getSimPlugin() {
        return simPlugin;
    }

    public void setSimPlugin(SimPluginDetail simPlugin) {
        this.simPlugin = simPlugin;
    }

    public Integer getSimPluginActiveStatus() {
        return simPluginActiveStatus;
    }

    public void setSimPluginActiveStatus(Integer simPluginActiveStatus) {
        this.simPluginActiveStatus = simPluginActiveStatus;
    }

    public List<SubDevice> getSubdeviceList() {
        return subdeviceList;
    }

    public void setSubdeviceList(List<SubDevice> subdeviceList) {
        this.subdeviceList = subdeviceList;
    }
}
