/*
 * Dispatches incoming device envelopes by sequence number. One kind forwards its status to
 * onMessage. Another shifts a record value into a fixed-length chart label array and into the
 * WebView chart. Another copies the output switch into the view model. The checks are separate
 * ifs, so every envelope is tested against all three.
 */
package com.mibetro.powerstation.ui.compose

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.protobuf.nano.DeviceProto.DeviceEnvelope
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.DeviceMessage
import com.mibetro.powerstation.ui.compose.vm.MainViewModel

class NotificationHandler(
    private val onMessage: (DeviceMessage?) -> Unit,
    private val chartLabels: MutableState<Array<String>>,
    private val viewModel: MainViewModel,
    private val status: MutableState<DeviceMessage?>,
    private val webView: MutableState<WebView?>
) : (DeviceEnvelope) -> Unit {
    override fun invoke(it: DeviceEnvelope) {
        LogUtils.d("notification:" + it.sequence)
        if (it.sequence == 1) {
            onMessage(it.status)
        }
        // solar record: drop the oldest label, append the new value and push it to the chart page
        if (it.sequence == 39 && isPowerOn(status.value)) {
            val input = it.status?.recordValues?.valuesList?.firstOrNull()
            LogUtils.d("NOTIFY_SOLAR_RECORD:$input")
            // Keeps the array length fixed: labels ["a","b","c"] with input 5 become
            // ["b","c","5"]. A missing value is stored as "0".
            chartLabels.value = chartLabels.value.drop(1).plus(input?.toString() ?: "0")
                .toTypedArray()
            // The string template turns a null input into the text null inside the script.
            webView.value?.evaluateJavascript("javascript:addData($input)") {}
        }
        // output switch change: mirror the new state into the view model
        if (it.sequence == 27) {
            viewModel.outputEnabled.value = it.status.outputSwitch.enabled
            // Derived from the value written just above, so the two view model fields stay in
            // step.
            viewModel.outputSwitchState.value = getSwitchState(viewModel.outputEnabled.value)
        }
    }

}
