/*
 * Process-wide registry of BleDeviceModel objects keyed by device id, which also tracks the one
 * active device. A model becomes active when it is registered in a syncing or later state, or when
 * setActiveDevice is called from BleDeviceModel once a link is up. Switching the active id
 * disconnects the previously active model, so at most one tracked device stays linked through this
 * manager.
 */
package com.mibetro.calverel.ble;

import static com.mibetro.calverel.ble.BleConstants.STATE_SYNCING;

import com.mibetro.calverel.model.DBDevice;

import java.util.HashMap;
import java.util.Map;

public class BleDeviceManager {
    private static BleDeviceManager instance;
    
    /**
     * Plain HashMap with no locking; only activeDeviceId is volatile.
     */
    private Map<String, BleDeviceModel> devices = new HashMap<>();
    private volatile String activeDeviceId;
    private BleDeviceManager(){}
    public synchronized static BleDeviceManager getInstance() {
        if (null == instance) {
            instance = new BleDeviceManager();
        }
        return instance;
    }
    
    /**
     * The new model is stored under the id read from dbDevice, not under any id passed by the
     * caller.
     */
    public BleDeviceModel createDevice(DBDevice dbDevice) {
        BleDeviceModel model = new BleDeviceModel(dbDevice);
        registerDevice(model);
        return model;
    }
    
    public void registerDevice(BleDeviceModel model) {
        devices.put(model.getDeviceId(), model);
        // Only models already syncing, failed or connected take over as active. A freshly built
        // model starts STATE_DISCONNECTED, so createDevice never changes the active device.
        if (model.getState() >= STATE_SYNCING) {
            if (activeDeviceId == null) {
                activeDeviceId = model.getDeviceId();
            } else if (!activeDeviceId.equals(model.getDeviceId())) {
                BleDeviceModel old = devices.get(activeDeviceId);
                if (old != null) {
                    old.disconnect();
                }
                activeDeviceId = model.getDeviceId();
            }
        }
    }
    
    /**
     * Lookup uses deviceId, but a new model is registered under dbDevice's own id, so both should
     * hold the same value.
     */
    public BleDeviceModel getOrCreateDevice(String deviceId, DBDevice dbDevice) {
        BleDeviceModel model =  devices.get(deviceId);
        if (model == null) {
            model = createDevice(dbDevice);
        }
        return model;
    }
    
    /**
     * The old device is disconnected even when the new model is not registered; activeDeviceId
     * changes only if the map already holds the new model's id.
     */
    public void setActiveDevice(BleDeviceModel model) {
        if (activeDeviceId != null && !activeDeviceId.equals(model.getDeviceId())) {
            BleDeviceModel old = devices.get(activeDeviceId);
            if (old != null) {
                old.disconnect();
            }
        }
        if (devices.containsKey(model.getDeviceId())) {
            activeDeviceId = model.getDeviceId();
        }
    }
    
    /**
     * Removing the model also disconnects it. An unknown id is a no-op.
     */
    public void removeDevice(String deviceId) {
        BleDeviceModel model = devices.remove(deviceId);
        if (model != null) {
            model.disconnect();
        }
    }
    
    public BleDeviceModel getDevice(String deviceId) {
        return devices.get(deviceId);
    }
}
