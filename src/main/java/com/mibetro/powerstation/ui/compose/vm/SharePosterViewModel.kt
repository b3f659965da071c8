package com.mibetro.powerstation.ui.compose.vm

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.mibetro.midrive.base.BaseApplication
import callback.ResultCallback
import com.mibetro.powerstation.interactor.offlineDeviceApi.GetOfflineDeviceStatistics
import com.mibetro.powerstation.model.DeviceStatistics
import com.mibetro.powerstation.PowerStationPlugin
import com.mibetro.powerstation.manager.DeviceDatabaseManager
import com.mibetro.powerstation.utils.DeviceUtils

/** The usage statistics of one unit (did), as the cloud totals what the app reported. */
class SharePosterViewModel(private val did: String?) : ViewModel() {

    /** The totals last read, null until the cloud answers. */
    var deviceStatisticsState by mutableStateOf<DeviceStatistics?>(null)
        private set

    /** The unit's plug-in (its model's config), null for an unknown unit. */
    fun getPlugin(): PowerStationPlugin? =
        did?.let { DeviceUtils.getPluginByDeviceId(BaseApplication.getAppContext(), it) as? PowerStationPlugin }

    /** The unit's name as its card shows it. */
    val deviceName: String?
        get() = did?.let { DeviceDatabaseManager.getInstance(BaseApplication.getAppContext()).getDevice(it) }
            ?.let { DeviceUtils.getDeviceName(it) }

    /** Reads the unit's totals from the cloud; a failure keeps what is shown. */
    fun onStart() {
        val id = did ?: return
        GetOfflineDeviceStatistics(BaseApplication.getAppContext(), object : ResultCallback<DeviceStatistics> {
            override fun onResponse(result: DeviceStatistics?) {
                if (result != null) deviceStatisticsState = result
            }
        }).requestStatistics(id)
    }
}
