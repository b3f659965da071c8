/*
 * Handles an integer picked for the DC side. It calls the view model's chart-delay action with the
 * current DC value first and the chosen value second, then marks the shared selection as
 * "selected".
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.DeviceMessage
import com.mibetro.powerstation.ui.compose.vm.MainViewModel

class DCSelectionHandler(
    private val viewModel: MainViewModel?,
    private val selection: MutableState<String>,
    private val status: MutableState<DeviceMessage?>
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        // The DC argument falls back to 10 when any link of the status chain is null. The whole
        // call is skipped when viewModel or actions is null.
        viewModel?.actions?.updateChartDelay(
            status.value?.deviceStatus?.chargeInfo?.dcValue ?: 10,
            value,
            true,
            false,
            status.value
        )
        selection.value = "selected"
    }
}
