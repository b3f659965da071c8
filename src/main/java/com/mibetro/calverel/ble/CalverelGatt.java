/*
 * Binds the generic BleClient to this device's single GATT service by supplying its service and
 * characteristic UUIDs from BleConstants. BleDeviceModel creates one per MAC and later calls
 * setAesKey on it, once authentication yields a key.
 */
package com.mibetro.calverel.ble;

import com.mibetro.ble.core.BleClient;

import java.util.UUID;

/**
 * GATT client bound to the single calverel service; the secondary UUID getters return null.
 */
public class CalverelGatt extends BleClient {


    public CalverelGatt(String mac) {
        super(mac);
    }

    public CalverelGatt(String mac, String name) {
        super(mac, name);
    }

    @Override
    protected UUID getServiceUuid() {
        return BleConstants.SERVICE_UUID;
    }

    @Override
    protected UUID getSecondaryServiceUuid() {
        return null;
    }

    @Override
    protected UUID getSecondaryWriteUuid() {
        return null;
    }

    @Override
    protected UUID getSecondaryNotifyUuid() {
        return null;
    }

    @Override
    protected UUID getSecondaryReadUuid() {
        return null;
    }

    @Override
    protected UUID getSecondaryIndicateUuid() {
        return null;
    }

    @Override
    protected UUID getNotifyUuid() {
        return BleConstants.CHAR_NOTIFY_UUID;
    }

    @Override
    protected UUID getWriteUuid() {
        return BleConstants.CHAR_WRITE_UUID;
    }

    /**
     * Encryption is on for every instance; BleDeviceModel supplies the key via setAesKey after
     * authSync or sendAuthResult succeeds.
     */
    @Override
    protected boolean useEncryption() {
        return true;
    }
    
    /**
     * Indicate and read UUIDs match the pairs BleDeviceModel passes to connectBle.
     */
    @Override
    protected UUID getIndicateUuid() {
        return BleConstants.CHAR_INDICATE_UUID;
    }

    @Override
    protected UUID getReadUuid() {
        return BleConstants.CHAR_READ_UUID;
    }
}
