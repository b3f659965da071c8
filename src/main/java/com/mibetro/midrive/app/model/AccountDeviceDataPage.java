package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * One page of the account's devices, from the two device services: car devices
 * (cardeviceservice) and offline devices. Items stay raw JSON because each device plugin parses
 * its own kind.
 */
public class AccountDeviceDataPage {

    private List<JSONObject> cardeviceserviceCardeviceList;
    private List<JSONObject> offlinedeviceserviceDeviceList;

    public List<JSONObject> getCardeviceserviceCardeviceList() {
        return cardeviceserviceCardeviceList;
    }

    public void setCardeviceserviceCardeviceList(List<JSONObject> cardeviceserviceCardeviceList) {
        this.cardeviceserviceCardeviceList = cardeviceserviceCardeviceList;
    }

    public List<JSONObject> getOfflinedeviceserviceDeviceList() {
        return offlinedeviceserviceDeviceList;
    }

    public void setOfflinedeviceserviceDeviceList(List<JSONObject> offlinedeviceserviceDeviceList) {
        this.offlinedeviceserviceDeviceList = offlinedeviceserviceDeviceList;
    }
}
