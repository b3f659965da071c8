package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.State
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.powerstation.protobuf.nano.CommandProto
import com.mibetro.powerstation.protobuf.nano.DeviceProto
import com.mibetro.powerstation.protobuf.nano.DeviceProto2

/**
 * What the control pages' commands (ChartRendererKt) ask of the screen holding the unit's
 * connection. The pages reach it as vm.actions(), viewModel.actions, deviceClient and
 * getController().
 */
interface ActivityActions {

    /** When the last setting was sent (ms). */
    var sentTimeStamp: Long

    /**
     * Sends one envelope to the unit; callback gets the unit's reply. repeat: a write that fails
     * is written once more.
     */
    fun send(envelope: DeviceProto.DeviceEnvelope, repeat: Boolean, callback: (DeviceProto.DeviceEnvelope) -> Unit)

    /** The connection state: 0 disconnected, 1 connecting, 2 authenticating, 3 auth failed, 4 ready. */
    val connectStateLd: State<Int>

    /** The connection state, as the ECO page reads it. */
    val mode: State<Int> get() = connectStateLd

    /** The connection state, as the settings page (SettingPageKt) reads it. */
    val bleState: State<Int> get() = connectStateLd

    /** When the last setting was sent: the status reports of the next second are not shown. */
    val lastTickMillis: Long get() = sentTimeStamp

    fun setLastOperationTime(time: Long) {
        sentTimeStamp = time
    }

    /** Connects to the unit unless it is connected. */
    fun bind(activity: CustomActivity)

    /** Connects to the unit again (the retry of a failed connection). */
    fun connect(activity: CustomActivity) = bind(activity)

    /** The retry of the main page's failed connection: connects again, showing the connecting page. */
    fun showDialog(activity: CustomActivity) = bind(activity)

    /** The retry of the settings page's failed connection (SettingPageOpenActivity): connects again. */
    fun start(activity: CustomActivity) = bind(activity)

    /** Hands every message of the unit to handler as well. */
    fun listen(handler: (DeviceProto.DeviceEnvelope) -> Unit)

    /** The unit's messages, as the settings page (SettingPageKt) names listen. */
    fun setNotifyListener(handler: (DeviceProto.DeviceEnvelope) -> Unit) = listen(handler)

    /** A request by its type (the envelope's kind) and command (its sequence). */
    fun sendRequest(request: CommandProto.Request, repeat: Boolean, callback: (DeviceProto.DeviceEnvelope) -> Unit) {
        val envelope = DeviceProto.DeviceEnvelope()
        envelope.kind = request.type
        envelope.sequence = request.cmd
        send(envelope, repeat, callback)
    }

    /** The lamp's brightness and colour temperature (sequence 35). */
    fun updateChartDelay(brightness: Int, cct: Int?, open: Boolean, isSOS: Boolean, mySystem: DeviceProto2.DeviceMessage?) =
        setLightBrightnessAndCct(brightness, cct, open, isSOS, mySystem)

    /**
     * An output switched now (hours 0) or after a countdown (sequence 22 AC, 20 DC): it goes to the
     * other state than the one the unit reports. otherOff: the other output is off.
     */
    fun updateChartLevel(hours: Float, otherOff: Boolean, isAc: Boolean, mySystem: DeviceProto2.DeviceMessage?) =
        setTimePlan(hours, !(if (isAc) mySystem.isAcOutputOn() else mySystem.isDcOutputOn()), isAc, mySystem)

    fun updateOutput(hours: Float, otherOff: Boolean, isAc: Boolean, mySystem: DeviceProto2.DeviceMessage?) =
        updateChartLevel(hours, otherOff, isAc, mySystem)

    /** The ECO mode on or off (sequence 40). */
    fun setEcoMode(open: Boolean) {
        val request = DeviceProto.DeviceEnvelope()
        request.kind = 2
        request.sequence = 40
        request.status = DeviceProto2.DeviceMessage().apply { eco = DeviceProto2.EcoInfo().apply { enabled = open } }
        send(request, false) { }
        sentTimeStamp = System.currentTimeMillis()
    }

    /** The ECO mode's effective time (sequence 37). */
    fun setEcoTime(index: Int) = setEcoTimeIndex(index)
}
