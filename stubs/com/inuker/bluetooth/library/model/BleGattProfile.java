// Stands in for com.inuker.bluetooth.library.model.BleGattProfile (BluetoothKit): discovered services.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleGattProfile {

    /** Service uuid to the uuids of its characteristics. */
    private final Map<UUID, List<UUID>> services = new HashMap<>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        if (gattServices != null) {
            for (BluetoothGattService service : gattServices) {
                List<UUID> characters = new ArrayList<>();
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    characters.add(c.getUuid());
                }
                services.put(service.getUuid(), characters);
            }
        }
    }

    public boolean containsCharacter(UUID service, UUID character) {
        List<UUID> characters = services.get(service);
        return characters != null && characters.contains(character);
    }

    public List<UUID> getServices() {
        return new ArrayList<>(services.keySet());
    }
}
