/*
 * Sends a quick-charge command when the switch is toggled. isOpen is true when the current state
 * is "un_selected" and false otherwise. The send is skipped when activityActions is null.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel

internal class QuickChargeSelectAction(
    private val viewModel: MainViewModel,
    private val selectedState: MutableState<String>,
    private val statusState: MutableState<DeviceProto2.DeviceMessage?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.activityActions?.let { actions ->
            val isOpen = selectedState.value == "un_selected"
            sendQuickCharge(actions, isOpen, readStatus(statusState))
        }
    }
}
