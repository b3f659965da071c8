/*
 * Draws the per-source input power rows inside a parent flow layout. The DC row is always shown,
 * while the AC row and the typeCPower row appear only when the plugin reports that input. Each row
 * reads the current status snapshot and passes a power value that may be null down to
 * PowerValueText.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel

internal class PowerInputRows(
    private val viewModel: MainViewModel,
    private val statusState: MutableState<DeviceProto2.DeviceMessage?>,
) {
    @Composable
    fun renderPowerRows() {
        // A null plugin hides the row, just as a false answer does, because the check compares
        // against true.
        if (viewModel.plugin?.hasACInput() == true) {
            // Half the available width lets two rows share one line of the parent FlowRow before
            // wrapping.
            PowerValueText(
                power = readStatus(statusState)?.status?.acDcInfo?.powerReadings?.acPower,
                label = stringResource(R.string.ps_ac_power),
                background = Modifier.fillMaxWidth(0.5f)
            )
        }
        // Has no plugin check, so the DC reading shows even when no plugin is loaded.
        PowerValueText(
            power = readStatus(statusState)?.status?.acDcInfo?.powerReadings?.dcPower,
            label = stringResource(R.string.ps_dc_power),
            background = Modifier.fillMaxWidth(0.5f)
        )
        // Uses the same null-plugin rule as the AC row above.
        if (viewModel.plugin?.hasTypcInput() == true) {
            PowerValueText(
                power = readStatus(statusState)?.status?.acDcInfo?.powerReadings?.typeCPower,
                label = stringResource(R.string.ps_power_input_type_c),
                background = Modifier.fillMaxWidth(0.5f)
            )
        }
    }
}
