/*
 * Builds device command envelopes and hands them to the ActivityActions send method. Every
 * envelope uses kind 2 and a fixed sequence number per setting, and carries a DeviceMessage whose
 * one filled section holds the new value. Most setters also copy that value into the caller's
 * mySystem status and record sentTimeStamp. getDeviceInfo and sendPost form the query path:
 * sendPost suspends until send's callback returns the response, and getDeviceInfo fires one such
 * query per listed sequence number.
 */
package com.mibetro.powerstation.ui.compose

import com.mibetro.powerstation.protobuf.nano.DeviceProto
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

fun ActivityActions.getDeviceInfo(action: (packet: DeviceProto.DeviceEnvelope) -> Unit) {
    // Because of SupervisorJob, a failing query does not cancel the other launched queries; action
    // runs back on Main once per response.
    var coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    listOf(1, 27, 32, 2, 29, 25 , 34).forEach {
        // Each launch runs on its own, so responses can reach action in any order.
        coroutineScope.launch {
            action(this@getDeviceInfo.sendPost(it))
        }
    }
}

/**
 * 充电开关
 */
fun ActivityActions.setLightSwitch(open: Boolean , mySystem : DeviceProto2.DeviceMessage?) {
    val requestEnvelope = DeviceProto.DeviceEnvelope()
        .apply {
            // Fire-and-forget: false with an empty callback, unlike sendPost, which passes true
            // and waits for the callback's response.
            kind = 2
            sequence = 16
        }
    val msg = DeviceProto2.DeviceMessage().apply {
        autoCloseValue = DeviceProto2.AutoCloseValue().apply {
            this.enabled = open
        }
    }
    requestEnvelope.status = msg
    // The safe-call chain skips the local update when mySystem or any nested part is null.
    mySystem?.status?.autoClose?.enabled = open
    send(requestEnvelope, false) { }
}

/**
 * 充电开关
 */
fun ActivityActions.setSwitchWithTimestamp(open: Boolean) {
    // sequenceId
    val sequenceId = 26
    // Same payload as setLightSwitch under sequence 26; it only stamps the send time and leaves no
    // local copy to update.
    val requestEnvelope = DeviceProto.DeviceEnvelope()
        .apply {
            kind = 2
            sequence = sequenceId
        }
    val msg = DeviceProto2.DeviceMessage().apply {
        autoCloseValue = DeviceProto2.AutoCloseValue().apply {
            this.enabled = open
        }
    }
    requestEnvelope.status = msg
    sentTimeStamp = System.currentTimeMillis()
    send(requestEnvelope, false) { }
}

/**
 * 工作模式
 */
fun ActivityActions.setWorkMode(open: Boolean , isSOS: Boolean = false , mySystem : DeviceProto2.DeviceMessage?) {
    val msg = DeviceProto2.DeviceMessage().apply {
        // sequenceId
        val sequenceId = 18
        // command
        val mode = if (isSOS) {
            // SOS overrides open, so isSOS=true with open=false still yields mode 2.
            2
        } else {
            if (open) {
                1
            } else {
                0
            }
        }
        // The envelope is built inside the message's apply block, so `this` below is the message.
        val requestEnvelope = DeviceProto.DeviceEnvelope()
            .apply {
                kind = 2
                sequence = sequenceId
            }
        solar = DeviceProto2.SolarInfo().apply {
            this.mode = mode
        }
        // solar is set just above, so the attached message already holds the mode when send runs.
        requestEnvelope.status = this
        send(requestEnvelope, false) { }

        mySystem?.status?.solar?.mode = mode
        sentTimeStamp = System.currentTimeMillis()
    }
}

/**
 * 设置时间计划
 */
fun ActivityActions.setTimePlan(hour: Float, open: Boolean, isAc: Boolean = true , mySystem : DeviceProto2.DeviceMessage?) {
    // command
    val mode = if (hour == 0f) {
        // Mode encodes two facts: zero hour gives 1 or 2 and any other hour gives 3 or 4, e.g.
        // hour 1.5 with open gives mode 4.
        if (open) {
            2
        } else {
            1
        }
    } else {
        if (open) {
            4
        } else {
            3
        }
    }
    // sequenceId
    val sequenceId = if (isAc) {
        22
    } else {
        20
    }
    val requestEnvelope = DeviceProto.DeviceEnvelope()
        .apply {
            kind = 2
            sequence = sequenceId
        }
    val msg = DeviceProto2.DeviceMessage().apply {
        this.timePlan = DeviceProto2.TimePlan().apply {
            this.mode = mode
            // toInt truncates, so hour 1.5 gives 90, while hour 0.01 gives 0 minutes yet still
            // mode 3 or 4.
            this.minutes = (hour * 60).toInt()
        }
    }
    requestEnvelope.status = msg
    send(requestEnvelope, false) { }
    // The flag picks both the sequence number and whether the AC or DC plan in the local copy is
    // updated.
    if (isAc) {
        mySystem?.status?.timePlanAc?.mode = mode
        mySystem?.status?.timePlanAc?.minutes = (hour * 60).toInt()
    } else {
        mySystem?.status?.timePlanDc?.mode = mode
        mySystem?.status?.timePlanDc?.minutes = (hour * 60).toInt()
    }
    sentTimeStamp = System.currentTimeMillis()
}

/**
 * 充电开关
 */
fun ActivityActions.setAutoSwitch(open: Boolean , mySystem : DeviceProto2.DeviceMessage?) {
    // sequenceId
    val sequenceId = 30
    val requestEnvelope = DeviceProto.DeviceEnvelope()
        .apply {
            kind = 2
            sequence = sequenceId
        }
    val msg = DeviceProto2.DeviceMessage().apply {
        autoCloseValue = DeviceProto2.AutoCloseValue().apply {
            this.enabled = open
        }
    }
    requestEnvelope.status = msg
    sentTimeStamp = System.currentTimeMillis()
    send(requestEnvelope, false) { }
    // Sends the same autoCloseValue payload as setLightSwitch but updates autoCloseSecond locally.
    mySystem?.status?.autoCloseSecond?.enabled = open
}

/**
 * 设置待机时间
 */
fun ActivityActions.setEcoTimeIndex(ecoTimeIndex: Int) {
    val sequenceId = 37
    val requestEnvelope = DeviceProto.DeviceEnvelope().apply {
        kind = 2
        sequence = sequenceId
    }
    val eco = DeviceProto2.EcoInfo().apply {
        // The index is passed through unchecked.
        this.index = ecoTimeIndex
    }
    val apSetting = DeviceProto2.DeviceMessage().apply {
        this.eco = eco
    }
    requestEnvelope.status = apSetting
    send(requestEnvelope, false) { }
    sentTimeStamp = System.currentTimeMillis()
}

/**
 * 亮度 色温
 */
fun ActivityActions.setLightBrightnessAndCct(lightBrightness: Int, lightCct: Int?, open: Boolean , isSOS: Boolean = false , mySystem : DeviceProto2.DeviceMessage?) {
    // command
    val mode = if (isSOS) {
        2
    } else {
        if (open) {
            1
        } else {
            0
        }
    }
    val sequenceId = 35
    // command
    val requestEnvelope = DeviceProto.DeviceEnvelope()
        .apply {
            kind = 2
            sequence = sequenceId
        }
    var lightInfo = DeviceProto2.ChargeInfo()
    lightInfo.apply {
        this.mode = mode
        // A null lightCct is sent and stored as 0.
        this.brightness = lightCct ?: 0
        // Values below 10 are raised to 10, e.g. 4 becomes 10 and 55 stays 55; the same rule is
        // repeated for the local copy.
        this.cct = if (lightBrightness < 10) 10 else lightBrightness
    }
    val lightCommand = DeviceProto2.DeviceMessage().apply {
        this.charge = lightInfo
    }
    requestEnvelope.status = lightCommand
    send(requestEnvelope, false) { }
    mySystem?.status?.charge?.mode = mode
    mySystem?.status?.charge?.brightness = lightCct ?: 0
    mySystem?.status?.charge?.cct = if (lightBrightness < 10) 10 else lightBrightness
    sentTimeStamp = System.currentTimeMillis()
}

/**
 * 发送post消息
 */
suspend fun ActivityActions.sendPost(data: Int): DeviceProto.DeviceEnvelope = withContext(Dispatchers.IO) {
    // The caller stays suspended until send invokes the callback; it must fire at most once, since
    // a second resume throws IllegalStateException.
    suspendCoroutine { continuation ->
        val requestEnvelope = DeviceProto.DeviceEnvelope()
            .apply {
                kind = 2
                sequence = data
            }
        this@sendPost.send(requestEnvelope, true ) { response ->
            continuation.resume(response)
        }
    }
}
