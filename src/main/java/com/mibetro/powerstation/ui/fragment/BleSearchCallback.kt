/*
 * Handles the results of a beacon search for BleScanFragment. Each found device cancels the given
 * job and is added once to the fragment's device list. The first allowed find opens a
 * DeviceListFragment; later finds refresh the one already open. Failure and stop both go to the
 * fragment's onScanStopped.
 */
package com.mibetro.powerstation.ui.fragment

import com.xiaomi.miot.core.bluetooth.ble.BleDevice
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback
import kotlinx.coroutines.Job

class BleSearchCallback(private val fragment: BleScanFragment, private val job: Job): SearchCallback {
    override fun onFound(bleDevice: BleDevice) {
        // Nothing is touched once the host activity is finishing or destroyed.
        if (fragment.mActivity.isFinishing || fragment.mActivity.isDestroyed) {
            return
        }
        if (!job.isCancelled) {
            job.cancel()
        }
        fragment.clearTimeoutFlag()
        // A device that is already in the list by equals is not added again.
        if (!fragment.bleDevices.contains(bleDevice)) {
            fragment.bleDevices.add(bleDevice)
        }
        // The activity state is checked again just before any fragment navigation.
        if (fragment.mActivity.isFinishing || fragment.mActivity.isDestroyed) {
            return
        }
        if (!fragment.bleDevices.isNullOrEmpty() && fragment.shouldNavigate) {
            // The flag is cleared before navigating, so later finds update the open list instead
            // of pushing another DeviceListFragment.
            fragment.shouldNavigate = false
            fragment.start(
                DeviceListFragment.newInstance(
                    fragment.bleDevices,
                    fragment.mActivity.plugin?.pluginName
                )
            )
        }else{
            val deviceListFragment: DeviceListFragment? =
                fragment.findFragment(DeviceListFragment::class.java)
            if (deviceListFragment != null) {
                if (!fragment.bleDevices.isNullOrEmpty()) {
                    deviceListFragment.setDevices(fragment.bleDevices)
                }
            }
        }
    }

    override fun onFailed(errorCode: Int) {
        fragment.onScanStopped()
    }

    override fun onStop() {
        fragment.onScanStopped()
    }
}
