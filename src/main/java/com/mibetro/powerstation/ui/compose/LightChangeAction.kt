/*
 * Handles the main switch toggle as a String callback. For an LED-light plugin it sends a light
 * command through setLedValue, and otherwise it sends an AC output command through setAcValue.
 * Either way it then rewrites the shared switch-state text. A command is sent only when the view
 * model has a device client.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel

internal class LightChangeAction(
    private val viewModel: MainViewModel,
    private val selected: MutableState<String>,
    private val switchState: MutableState<String>,
    private val status: MutableState<DeviceProto2.DeviceMessage?>
) : (String) -> Unit {
    public override fun invoke(value: String) {
        handleSwitchChange(value)
    }

    fun handleSwitchChange(switchState: String) {
        val plugin = viewModel.plugin
        if (plugin != null && plugin.isLedLight()) {
            val client = viewModel.deviceClient
            if (client != null) {
                // LED branch: brightness is fixed at 100 and colour temperature is copied from the
                // latest status. The SOS argument is the inverse of the current SOS mode, so each
                // call flips it.
                setLedValue(
                    client,
                    100,
                    status.value?.deviceStatus?.light?.colorTemperature,
                    true,
                    !status.value
                        .isSosMode(),
                    status.value
                )
            }
        } else {
            val client = viewModel.deviceClient
            if (client != null) {
                setAcValue(
                    client,
                    true,
                    status.value?.deviceStatus?.acOutput?.state != 2,
                    status.value
                )
            }
            // This reads the status held before the command, so the selection is marked from the
            // old AC state.
            if (status.value?.isAcOutputOn() == true) {
                selected.value = "selected"
            }
        }
        // This uses the parameter, not the field: an argument of "selected" gives
        // getSwitchState(false), and anything else gives getSwitchState(true).
        this.switchState.value = getSwitchState(switchState != "selected")
    }
}
