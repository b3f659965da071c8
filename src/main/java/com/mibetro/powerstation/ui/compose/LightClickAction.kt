/*
 * Opens the light settings sheet when the light control is tapped, for LED-light plugins only; the
 * tapped state string is not used.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal class LightClickAction(
    private val isOn: MutableState<Boolean>,
    private val viewModel: MainViewModel,
    private val mode: MutableState<String>,
    private val sheetState: BottomSheetScaffoldState,
    private val scope: CoroutineScope,
    private val status: MutableState<DeviceProto2.DeviceMessage?>
) : (String) -> Unit {
    public override fun invoke(state: String) {
        handleLightClick(state)
    }

    fun handleLightClick(state: String) {
        // Returns early while isOn is already true or while the device reports SOS mode, so
        // neither case opens the sheet.
        if (isOn.value) {
            return
        }
        if (status.value?.isSosMode() == true) {
            return
        }
        val plugin = viewModel.plugin
        if (plugin != null && plugin.isLedLight()) {
            // Mode "light" makes LightingModeContent render the brightness and colour temperature
            // bars.
            showOrHideDialog(true, mode, "light", sheetState, isOn, scope)
        }
    }
}
