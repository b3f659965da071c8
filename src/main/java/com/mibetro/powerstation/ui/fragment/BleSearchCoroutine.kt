/*
 * Starts a BLE search filtered by the given beacon pairs and sends its results, failure and stop
 * events to BleSearchCallback.
 */
package com.mibetro.powerstation.ui.fragment

import android.util.Pair
import com.xiaomi.miot.core.bluetooth.BluetoothManager
import kotlinx.coroutines.Job

fun BleSearchCoroutine(beacons: List<Pair<Int, Int>>, fragment: BleScanFragment, job: Job) {
    BluetoothManager.get().searchBleByMiBeacon(beacons, BleSearchCallback(fragment, job), 30 * 1000)
}
