package com.xiaomi.miot.core.bluetooth.ble.recognize;

import android.os.ParcelUuid;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Recognizes the vendor beacon of a product in a scan result.
 * <p>
 * Beacon layout: the advertisement carries service data for the vendor security service
 * (BluetoothConstants.MISERVICE, AD type 0x21), at least 10 bytes, little-endian:
 * <pre>
 *   bytes 0-1  device type   (unsigned 16 bit)
 *   bytes 2-5  device model  (32 bit: models such as 69001 or 86001 do not fit in 16)
 *   bytes 6-9  channel       (unsigned 32 bit, read as int)
 * </pre>
 * Bytes past the tenth are ignored. A result is recognized when its (type, model) pair is one of
 * the listed pairs; a null list accepts every vendor beacon. The device is named by the
 * advertised name, else by the name the phone knows.
 */
public class BeaconRecognizer implements Recognizer {

    public static final int BEACON_MIN_LENGTH = 10;

    @Nullable
    private final List<Pair<Integer, Integer>> typeAndModel;

    public BeaconRecognizer(@Nullable List<Pair<Integer, Integer>> typeAndModel) {
        this.typeAndModel = typeAndModel;
    }

    @Override
    public BleDevice recognize(ScanResult result) {
        if (result == null || result.getScanRecord() == null) {
            return null;
        }
        ScanRecord record = result.getScanRecord();
        byte[] data = record.getServiceData(new ParcelUuid(BluetoothConstants.MISERVICE));
        if (data == null || data.length < BEACON_MIN_LENGTH) {
            return null;
        }
        int type = u16(data, 0);
        int model = u16(data, 2) | (u16(data, 4) << 16);
        int channel = u16(data, 6) | (u16(data, 8) << 16);
        if (!isListed(type, model)) {
            return null;
        }
        String name = record.getDeviceName();
        if (name == null) {
            try {
                name = result.getDevice().getName();
            } catch (SecurityException e) {
                // No connect permission: the device stays unnamed.
                name = null;
            }
        }
        return new BleDevice(result.getDevice().getAddress(), name, type, model, channel);
    }

    private boolean isListed(int type, int model) {
        if (typeAndModel == null) {
            return true;
        }
        for (Pair<Integer, Integer> pair : typeAndModel) {
            if (pair != null && pair.first != null && pair.second != null
                    && pair.first == type && pair.second == model) {
                return true;
            }
        }
        return false;
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
    }
}
