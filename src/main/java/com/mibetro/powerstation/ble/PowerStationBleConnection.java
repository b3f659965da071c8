/*
 * Configures the shared BleClient base for the power station. The service, write characteristic,
 * notify characteristic and notify descriptor come from BleConfig, notification and encryption are
 * both switched on, and the data, indicate and read getters return null. BleDeviceModel builds one
 * per MAC and gives it the AES key after authentication.
 */
package com.mibetro.powerstation.ble;

import com.mibetro.ble.core.BleClient;


import java.util.UUID;

public class PowerStationBleConnection extends BleClient {
    public PowerStationBleConnection(String macAddress) {
        super(macAddress);
    }

    @Override
    public boolean needsEncryption() {
        // Fixed at true; BleDeviceModel calls setAesKey before it moves to state 4.
        return true;
    }

    @Override
    protected UUID getNotifyDescriptorUuid() {
        return BleConfig.NOTIFY_DESCRIPTOR_UUID;
    }

    @Override
    protected UUID getWriteCharacteristicUuid() {
        return BleConfig.WRITE_CHARACTERISTIC_UUID;
    }

    @Override
    protected UUID getNotifyCharacteristicUuid() {
        return BleConfig.NOTIFY_CHARACTERISTIC_UUID;
    }

    @Override
    protected UUID getDataCharacteristicUuid() {
        return null;
    }

    @Override
    protected UUID getIndicateDescriptorUuid() {
        return null;
    }

    @Override
    protected UUID getIndicateCharacteristicUuid() {
        return null;
    }

    @Override
    protected UUID getReadCharacteristicUuid() {
        return null;
    }

    @Override
    protected UUID getReadDescriptorUuid() {
        return null;
    }

    @Override
    protected UUID getDataServiceUuid() {
        return null;
    }

    @Override
    protected UUID getServiceUuid() {
        return BleConfig.SERVICE_UUID;
    }

    @Override
    protected boolean needsNotify() {
        return true;
    }
}
