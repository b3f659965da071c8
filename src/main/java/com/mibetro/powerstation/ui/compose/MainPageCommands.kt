package com.mibetro.powerstation.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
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

/** The lamp's LED brightness and colour temperature (sequence 35). */
fun setLedValue(actions: ActivityActions, brightness: Int, cct: Int?, open: Boolean, isSOS: Boolean,
                mySystem: DeviceProto2.DeviceMessage?) {
    actions.setLightBrightnessAndCct(brightness, cct, open, isSOS, mySystem)
}

/** The lamp on or off (sequence 18). */
fun setAcValue(actions: ActivityActions, open: Boolean, isSOS: Boolean, mySystem: DeviceProto2.DeviceMessage?) {
    actions.setWorkMode(open, isSOS, mySystem)
}

/** The unit on or off (sequence 27, its output switch). */
fun setOutputSwitch(actions: ActivityActions, open: Boolean, mySystem: DeviceProto2.DeviceMessage?) {
    val request = DeviceProto.DeviceEnvelope().apply {
        kind = 2
        sequence = 27
        status = DeviceProto2.DeviceMessage().apply {
            setStatus(DeviceProto2.DeviceStatus().apply { outputSwitch = DeviceProto2.AutoCloseValue().apply { enabled = open } })
        }
    }
    actions.send(request, false) { }
    mySystem?.status?.outputSwitch?.enabled = open
    actions.sentTimeStamp = System.currentTimeMillis()
}

/** The AC output switched now or after hours (sequence 22). */
fun sendChargeLimit(actions: ActivityActions, hours: Float, otherOff: Boolean, isAc: Boolean,
                    mySystem: DeviceProto2.DeviceMessage?) {
    actions.updateChartLevel(hours, otherOff, isAc, mySystem)
}

fun getSwitchState(on: Boolean): String = if (on) "selected" else "un_selected"

fun isPowerOn(mySystem: DeviceProto2.DeviceMessage?): Boolean = mySystem.isPowerOn()

fun isAcOutputOff(mySystem: DeviceProto2.DeviceMessage?): Boolean = !mySystem.isAcOutputOn()

fun isDcOutputOff(mySystem: DeviceProto2.DeviceMessage?): Boolean = !mySystem.isDcOutputOn()

fun getCountDownText(mySystem: DeviceProto2.DeviceMessage?, context: Context): String = mySystem.getCountDownText(context)

fun getSecondaryCountDownText(mySystem: DeviceProto2.DeviceMessage?, context: Context): String =
    mySystem.getDcCountDownText(context)

fun MutableState<DeviceProto2.DeviceMessage?>.readStatus(): DeviceProto2.DeviceMessage? = value

/** All the inputs' power now (W). */
fun getPowerSum(mySystem: DeviceProto2.DeviceMessage): Int = mySystem.chargeSumWatt()

/** The unit's messages handed to handler (the host's MessageHandler). */
fun setMessageHandler(actions: ActivityActions, handler: (DeviceProto.DeviceEnvelope) -> Unit) = actions.listen(handler)

fun CoroutineScope.countDownFlow(count: Int = 5, onFinish: () -> Unit): Job = countDownFlow(this, count, onFinish)
