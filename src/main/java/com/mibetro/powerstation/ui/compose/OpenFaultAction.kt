/*
 * Opens the fault screen for this device serial with the current error code; a missing status or
 * error code is sent as 0.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.activity.FaultActivity

internal class OpenFaultAction(
    private val context: Context,
    private val serial: String,
    private val status: MutableState<DeviceProto2.DeviceMessage?>
) : () -> Unit {
    public override fun invoke() {
        openFaultPage()
    }

    fun openFaultPage() {
        val errorCode = status.value?.status?.errorCode ?: 0
        FaultActivity.start(context, serial, errorCode)
    }
}
