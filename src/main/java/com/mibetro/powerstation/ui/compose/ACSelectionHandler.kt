/*
 * Handles an integer picked for the AC side. It passes that value and the AC value from the latest
 * device status to the view model's chart-delay action, then marks the shared selection as
 * "selected".
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.DeviceMessage
import com.mibetro.powerstation.ui.compose.vm.MainViewModel

class ACSelectionHandler(
    private val viewModel: MainViewModel?,
    private val selection: MutableState<String>,
    private val status: MutableState<DeviceMessage?>
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        // The call is skipped when viewModel or actions is null, but the selection is still
        // marked.
        viewModel?.actions?.updateChartDelay(
            value,
            status.value?.deviceStatus?.chargeInfo?.acValue,
            true,
            false,
            status.value
        )
        // Formatters holding this same state pick the close label for zero once it reads
        // "selected".
        selection.value = "selected"
    }
}
