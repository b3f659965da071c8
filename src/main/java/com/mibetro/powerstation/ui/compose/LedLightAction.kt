package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel

/**
 * Tap handler that ignores the passed string and builds the light command from the latest status.
 */
internal class LedLightAction(
    private val viewModel: MainViewModel,
    private val statusState: MutableState<DeviceProto2.DeviceMessage?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        val plugin = viewModel.plugin
        if (plugin != null && plugin.isLedLight) {
            viewModel.activityActions?.let {
                val chargeInfo = readStatus(statusState)?.status?.charge
                // With no charge info the command falls back to 10 seconds and a null brightness.
                val seconds = chargeInfo?.seconds ?: 10
                val brightness = chargeInfo?.brightness
                // Flashing is true only when mode is exactly 0, so a missing status gives
                // false.
                val flashing = chargeInfo?.mode == 0
                sendLedLight(it, seconds, brightness, flashing, false, readStatus(statusState))
            }
        } else {
            viewModel.activityActions?.let {
                val solarInfo = readStatus(statusState)?.status?.solar
                // on is true only when mode is 0, so missing solar info gives false.
                val on = solarInfo?.mode == 0
                sendLedSwitch(it, on, false, readStatus(statusState))
            }
        }
    }
}
