/*
 * Holds the parts of one device's cloud detail behind plain getters and setters. Nothing is
 * derived or checked, so any part stays null until its setter runs.
 */
package com.mibetro.calverel.model;

import java.util.List;

/**
 * Cloud device detail: the device record, its SIM plugin, the bound car and the sub-devices.
 */
public class DeviceWholeDetail {

    private DBDevice dbDevice;

    private SimPluginDetail simPlugin;

    private CarserviceAccountcar carserviceAccountcar;

    /**
     * setSubdeviceList keeps the caller's own list rather than a copy. Later changes to that list
     * therefore show through getSubdeviceList.
     */
    private List<SubDevice> subdeviceList;

    public DBDevice getDbDevice() {
        return dbDevice;
    }

    public void setDbDevice(DBDevice dbDevice) {
        this.dbDevice = dbDevice;
    }

    public SimPluginDetail getSimPlugin() {
        return simPlugin;
    }

    public void setSimPlugin(SimPluginDetail simPlugin) {
        this.simPlugin = simPlugin;
    }

    public CarserviceAccountcar getCarserviceAccountcar() {
        return carserviceAccountcar;
    }

    public void setCarserviceAccountcar(CarserviceAccountcar carserviceAccountcar) {
        this.carserviceAccountcar = carserviceAccountcar;
    }

    public List<SubDevice> getSubdeviceList() {
        return subdeviceList;
    }

    public void setSubdeviceList(List<SubDevice> subdeviceList) {
        this.subdeviceList = subdeviceList;
    }
}
