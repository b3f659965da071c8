package com.mibetro.powerstation.ui.compose.vm

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.mibetro.midrive.base.BaseApplication
import callback.ResultCallback
import com.mibetro.powerstation.interactor.offlineDeviceApi.GetOfflineDeviceStatistics
import com.mibetro.powerstation.model.DeviceStatistics

/** The usage statistics of one unit (did), as the cloud totals what the app reported. */
class SharePosterViewModel(private val did: String?) : ViewModel() {

    /** The totals last read, null until the cloud answers. */
    var deviceStatisticsState by mutableStateOf<DeviceStatistics?>(null)
        private set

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
