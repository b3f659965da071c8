/*
 * Applies the level chosen for the current mode. For "AC" or "DC" it sends half the slider level
 * to the view model's chart-level action. When the level is zero it toggles that side's switch
 * label. It then refreshes that side's countdown text from the latest status. Any other mode only
 * runs onDone, which runs in every case.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.DeviceMessage
import com.mibetro.powerstation.ui.compose.vm.MainViewModel

class SelectionApplyAction(
    private val mode: MutableState<String>,
    private val viewModel: MainViewModel?,
    private val acLevel: MutableState<Int>,
    private val acSwitch: MutableState<String>,
    private val acCountdownText: MutableState<String>,
    private val context: Context,
    private val dcLevel: MutableState<Int>,
    private val dcSwitch: MutableState<String>,
    private val dcCountdownText: MutableState<String>,
    private val onDone: () -> Unit,
    private val status: MutableState<DeviceMessage?>
) : () -> Unit {
    override fun invoke() {
        val value = mode.value
        if (value == "AC") {
            // Level 3 sends 1.5f. The second argument tells whether the opposite output is off,
            // and the third is true for AC and false for DC.
            viewModel?.actions?.updateChartLevel(
                acLevel.value.toFloat() * 0.5f,
                isDcOutputOff(status.value),
                true,
                status.value
            )
            if (acLevel.value == 0) {
                // Passes true only when the switch currently reads "un_selected", and false
                // otherwise.
                acSwitch.value = getSwitchState(acSwitch.value == "un_selected")
            }
            acCountdownText.value = getCountDownText(status.value, context)
        } else if (value == "DC") {
            viewModel?.actions?.updateChartLevel(
                dcLevel.value.toFloat() * 0.5f,
                isAcOutputOff(status.value),
                false,
                status.value
            )
            if (dcLevel.value == 0) {
                dcSwitch.value = getSwitchState(dcSwitch.value == "un_selected")
            }
            // Read from status.value, which this action never changes itself.
            dcCountdownText.value = getSecondaryCountDownText(status.value, context)
        }
        onDone()
    }
}
