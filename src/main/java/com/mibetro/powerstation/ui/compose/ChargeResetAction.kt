/*
 * Handles a selection by sending a charge limit of 0 through the view model's activity actions,
 * then refreshing the countdown text and zeroing the reset counter. The incoming value is ignored,
 * and every use rereads the status snapshot from statusState.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel

internal class ChargeResetAction(
    private val viewModel: MainViewModel,
    private val selectedState: MutableState<String>,
    private val context: Context,
    private val resetState: MutableState<Int>,
    private val statusState: MutableState<DeviceProto2.DeviceMessage?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // With no activity actions, no command is sent, but the two UI states below are still
        // updated.
        viewModel.activityActions?.let { actions ->
            sendChargeLimit(
                actions,
                0f,
                isDcOutputOff(readStatus(statusState)),
                true,
                readStatus(statusState),
            )
        }
        selectedState.value = getCountDownText(readStatus(statusState), context)
        // Setting the counter to 0 happens after the text update, whatever the send did.
        resetState.value = 0
    }
}
