/*
 * Process-wide registry of BleDeviceModel instances keyed by device id, with one current device.
 * Adding or selecting a different device disconnects the previous current one through disconnect3,
 * and addModel also drops it from the map, so links are switched rather than held side by side.
 */
package com.mibetro.powerstation.ble;

import com.mibetro.powerstation.model.DBDevice;

import java.util.HashMap;
import java.util.Map;

public class BleDeviceManager {

    private Map<String, BleDeviceModel> models;
    private static BleDeviceManager instance;
    private volatile String currentDeviceId;

    private BleDeviceManager() {
        models = new HashMap<>();
    }

    public synchronized static BleDeviceManager getInstance() {
        if (instance == null) {
            instance = new BleDeviceManager();
        }
        return instance;
    }

    public BleDeviceModel createModel(DBDevice device) {
        BleDeviceModel model = new BleDeviceModel(device);
        addModel(model);
        return model;
    }

    public void addModel(BleDeviceModel model) {
        models.put(model.getDeviceId(), model);
        // The first model added becomes current. A model with a new id replaces the current one,
        // which is disconnected and removed. Re-adding the current id only overwrites the map
        // entry.
        if (currentDeviceId == null) {
            currentDeviceId = model.getDeviceId();
        } else if (!currentDeviceId.equals(model.getDeviceId())) {
            BleDeviceModel oldModel = models.get(currentDeviceId);
            if (oldModel != null) {
                oldModel.disconnect3();
            }
            removeModel(currentDeviceId);
            currentDeviceId = model.getDeviceId();
        }
    }

    public void setCurrentModel(BleDeviceModel current) {
        if (currentDeviceId != null && !currentDeviceId.equals(current.getDeviceId())) {
            BleDeviceModel oldModel = models.get(currentDeviceId);
            if (oldModel != null) {
                oldModel.disconnect3();
            }
        }
        // The old device is disconnected even when current is not registered, but the id only
        // switches if it is in the map: with current "A" and unknown "B", A is disconnected and
        // currentDeviceId stays "A".
        if (models.containsKey(current.getDeviceId())) {
            currentDeviceId = current.getDeviceId();
        }
    }

    public void removeModel(String deviceId) {
        BleDeviceModel model = models.remove(deviceId);
        if (model != null) {
            model.disconnect3();
        }
    }

    public BleDeviceModel getModel(String deviceId) {
        return models.get(deviceId);
    }
}
