/*
 * Reacts only to device envelopes with sequence 39. It turns the status record values into
 * strings, stores them in the shared records state, logs them and passes them to setData in the
 * current web view, if one exists.
 */
package com.mibetro.powerstation.ui.compose

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.protobuf.nano.DeviceProto.DeviceEnvelope

class SolarRecordHandler(
    private val records: MutableState<Array<String>>,
    private val webViewState: MutableState<WebView?>,
    ) : (DeviceEnvelope) -> Unit {
    override fun invoke(p1: DeviceEnvelope) {
        // 39 is the sequence of the GET_SOLAR_RECORD response
        if (p1.sequence == 39) {
            val buff = p1.status?.recordValues?.values?.map {
                it.toString()
            }?.toTypedArray()
            // A missing status or value list keeps the previous records, yet setData still runs,
            // receiving null.
            if (buff != null) {
                records.value = buff
            }
            LogUtils.d("GET_SOLAR_RECORD:${p1.status?.recordValues?.values?.size} buff: ${buff.contentToString()}")

            webViewState.value?.evaluateJavascript(
                "javascript:setData(${buff.contentToString()})",
                ::onJsResult
            )
        }
    }

    private fun onJsResult(it: String) {
    }

}
