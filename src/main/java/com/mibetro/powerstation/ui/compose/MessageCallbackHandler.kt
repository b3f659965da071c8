package com.mibetro.powerstation.ui.compose

import com.mibetro.powerstation.protobuf.nano.DeviceProto
import com.mibetro.powerstation.protobuf.nano.DeviceProto2

/** Passes the device status on to [callback] for envelopes whose sequence is 1. */
internal class MessageCallbackHandler(
    val callback: (DeviceProto2.DeviceMessage) -> Unit
) : (DeviceProto.DeviceEnvelope) -> Unit {

    override fun invoke(it: DeviceProto.DeviceEnvelope) {
        // Envelopes with any other sequence are dropped without invoking the callback.
        if (it.sequence == 1) {
            callback.invoke(it.status)
        }
    }

}
