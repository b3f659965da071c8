/*
 * Acts as a legacy DFU bootloader on a BlePeripheral. service() builds the GATT service and resets
 * the state. onWrite routes packet-characteristic writes to onPacket and control-point writes to
 * onRequest. Both advance one numeric state, so steps only take effect in order: start, sizes,
 * receive, complete, validate, activate. Replies go out as notifications on the control point
 * through the peripheral.
 */
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * A Nordic legacy DFU bootloader (service 1530): start with the image sizes on the packet
 * characteristic, optional init packet, receive the image, validate, activate and reset. Each
 * control-point request is answered with [0x10, request, 0x01 success].
 */
final class LegacyDfuTarget {
    private static final UUID SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    private static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    private static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BlePeripheral device;
    private BluetoothGattCharacteristic controlPoint;
    /**
     * 0 idle, 1 waiting for sizes, 2 sizes known, 3 receiving, 4 image complete, 5 validated.
     */
    private int state;
    private int appSize;
    private ByteArrayOutputStream receiving;
    private byte[] image;

    LegacyDfuTarget(BlePeripheral device) {
        this.device = device;
    }

    /** The application image the last completed update activated; null before one. */
    byte[] image() {
        return image;
    }

    BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(controlPoint);
        service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Rebuilding the service returns to idle, so an interrupted update starts over.
        state = 0;
        return service;
    }

    void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic.getUuid().equals(PACKET)) {
            onPacket(value);
        } else if (characteristic.getUuid().equals(CONTROL_POINT)) {
            onRequest(value);
        }
    }

    private void onPacket(byte[] value) {
        // Only a 12-byte write counts as the size packet, and only its int at offset 8 is kept as
        // the image size.
        if (state == 1 && value.length == 12) {
            appSize = BlePeripheral.readInt(value, 8);
            state = 2;
            respond(0x01);
        } else if (state == 3 && receiving != null) {
            receiving.write(value, 0, value.length);
            // The image is complete once the buffered total reaches appSize, and overshoot is
            // kept. With appSize 100 and 20-byte writes, the fifth write reaches 100 and notifies
            // 0x03.
            if (receiving.size() >= appSize) {
                state = 4;
                respond(0x03);
            }
        }
    }

    private void onRequest(byte[] value) {
        switch (value[0]) {
            case 0x01:
                // A start request without second byte 0x04 sends the target back to idle.
                state = value.length == 2 && value[1] == 0x04 ? 1 : 0;
                break;
            case 0x02:
                // This is acknowledged without changing state.
                if (value.length == 2 && value[1] == 0x01) {
                    respond(0x02);
                }
                break;
            case 0x03:
                if (state == 2) {
                    receiving = new ByteArrayOutputStream();
                    state = 3;
                }
                break;
            case 0x04:
                if (state == 4) {
                    state = 5;
                    respond(0x04);
                }
                break;
            case 0x05:
                // The link drops in every state, but the image is recorded only after validation.
                // receiving is set then because state 5 is reachable only through state 3.
                if (state == 5) {
                    image = receiving.toByteArray();
                }
                device.dropLink();
                break;
            case 0x06:
                device.dropLink();
                break;
            default:
                break;
        }
    }

    private void respond(int request) {
        device.notifyOn(controlPoint, new byte[]{0x10, (byte) request, 0x01});
    }
}
