package com.mibetro.powerstation.ui.compose

import com.mibetro.powerstation.protobuf.nano.DeviceProto

/**
 * What the control pages' commands (ChartRendererKt) ask of the screen holding the unit's
 * connection.
 */
interface ActivityActions {

    /** When the last setting was sent (ms). */
    var sentTimeStamp: Long

    /**
     * Sends one envelope to the unit; callback gets the unit's reply. repeat: a write that fails
     * is written once more.
     */
    fun send(envelope: DeviceProto.DeviceEnvelope, repeat: Boolean, callback: (DeviceProto.DeviceEnvelope) -> Unit)
}
