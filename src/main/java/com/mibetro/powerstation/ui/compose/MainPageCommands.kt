package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.State
import com.mibetro.powerstation.protobuf.nano.DeviceProto
import com.mibetro.powerstation.protobuf.nano.DeviceProto2

/** The unit's last report the page holds, null while none arrived or the unit is off. */
fun readStatus(state: State<DeviceProto2.DeviceMessage?>): DeviceProto2.DeviceMessage? = state.value

/** Quick charge on or off (sequence 30, as MainActivity.openQuickAcCountDown sends it). */
fun sendQuickCharge(actions: ActivityActions, open: Boolean, mySystem: DeviceProto2.DeviceMessage?) {
    actions.setAutoSwitch(open, mySystem)
    mySystem?.status?.superCharge?.enabled = open
}

/** The lamp's work mode (sequence 18): on, off or SOS. */
fun sendLedSwitch(actions: ActivityActions, open: Boolean, isSOS: Boolean, mySystem: DeviceProto2.DeviceMessage?) {
    actions.setWorkMode(open, isSOS, mySystem)
}

/** The LED light (sequence 35): on, off or SOS at a brightness, for so many seconds. */
fun sendLedLight(actions: ActivityActions, seconds: Int, brightness: Int?, open: Boolean, isSOS: Boolean,
                 mySystem: DeviceProto2.DeviceMessage?) {
    val mode = if (isSOS) 2 else if (open) 1 else 0
    val light = DeviceProto2.ChargeInfo().apply {
        this.mode = mode
        this.brightness = brightness ?: 0
        this.seconds = seconds
    }
    val request = DeviceProto.DeviceEnvelope().apply {
        kind = 2
        sequence = 35
        status = DeviceProto2.DeviceMessage().apply { charge = light }
    }
    actions.send(request, false) { }
    mySystem?.status?.charge?.mode = mode
    actions.sentTimeStamp = System.currentTimeMillis()
}
