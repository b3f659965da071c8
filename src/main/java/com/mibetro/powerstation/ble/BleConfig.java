package com.mibetro.powerstation.ble;

import android.util.Pair;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * GATT layout of the power station. It is the maker's BLE layout that the dash cam uses too
 * (calverel.ble.BleConstants): one service with a write and a notify characteristic, the notify
 * one switched on through the standard client configuration descriptor.
 */
public final class BleConfig {

    public static final UUID SERVICE_UUID = UUID.fromString("0000FD4E-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("00000001-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("00000002-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Service/characteristic pairs a connection must find before it counts as connected. */
    public static final List<Pair<UUID, UUID>> CONNECT_OPTIONS = Collections.unmodifiableList(java.util.Arrays.asList(
            new Pair<>(SERVICE_UUID, WRITE_CHARACTERISTIC_UUID),
            new Pair<>(SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID)));

    private BleConfig() {
    }
}
