package com.mibetro.powerstation.ui.compose.vm

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.navigation.NavController
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.DeviceProto
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.ActivityActions
import com.mibetro.powerstation.ui.compose.SettingPageOpenActivity

/**
 * What the settings page reaches: the unit's AC output settings (sequence 28 sets, 29 reads) and
 * its screen (33 sets, 34 reads), and the factory recovery (sequence 0, no payload), sent through
 * the screen holding the unit's connection.
 */
class SettingViewModel(application: Application) : AndroidViewModel(application) {

    /** Koin's definition (di/AppModules): the unit's id and the screen that holds its connection. */
    constructor(did: String, activityActions: ActivityActions) :
        this(BaseApplication.getAppContext() as Application) {
        this.activityActions = activityActions
    }

    /** The screen that sends the commands to the unit; null when none holds a connection. */
    var activityActions: ActivityActions? = null

    /** The navigation of the screen hosting the page. */
    var controller: NavController? = null

    /** The unit's last reported AC settings (1-based positions in the lists below). */
    var powerSettings by mutableStateOf<DeviceProto2.PowerSettings?>(null)

    /** The unit's last reported screen settings. */
    var screen by mutableStateOf<DeviceProto2.ScreenAutoCloseValue?>(null)

    val frequencyList = listOf("50Hz", "60Hz")
    val voltageList = listOf("100V", "110V", "120V")
    val screenRestTimeList = listOf(application.getString(R.string.ps_non_dormant), "30s", "60s", "5min")

    /** The DC output's countdown in minutes (sequence 25). */
    val dcCountDown = mutableStateOf(0)

    fun navController(): NavController? = controller

    fun setDcCountDown(minutes: Int) {
        dcCountDown.value = minutes
    }

    /** The AC settings the unit reports (sequence 29). */
    fun setAcSetting(settings: DeviceProto2.PowerSettings?) {
        settings?.let { powerSettings = it }
    }

    /** The screen's brightness the unit reports (sequence 34), beside the rest time last read. */
    fun setLightState(brightness: Int) {
        screen = screen?.let {
            DeviceProto2.ScreenAutoCloseValue().apply {
                screenCloseTime = it.screenCloseTime
                this.brightness = brightness
            }
        }
    }

    /** The rows of the page, in order. */
    fun settingKeys() = listOf("FREQUENCY", "VOLTAGE", "SCREEN_LIGHT", "RESET_TIME", "RECOVER")

    fun brightness(): Int? = screen?.brightness

    /** The AC settings, the screen's rest time and the unit, as the settings page (SettingPageKt) names them. */
    val acSetting get() = powerSettings
    val restTime get() = screen?.screenCloseTime
    val device get() = activityActions

    fun activityActions() = activityActions

    /** The LED screen's auto-close time (sequence 25), a key of ledTimeMap. */
    var autoCloseLedTime by mutableStateOf<Int?>(null)

    /** The LED screen's auto-close times as the unit takes them, and their labels (the Java SettingActivity's). */
    val ledTimeMap = mapOf(4 to application.getString(R.string.ps_screen_always_on), 1 to "30s", 2 to "60s", 3 to "5min")
    val ledTimeList = ledTimeMap.values.toList()

    /** The battery level of the unit's last status report. */
    var batteryLevel by mutableStateOf<DeviceProto2.BatteryLevel?>(null)

    fun onBack() {
        controller?.popBackStack()
    }

    /** The retry of a failed connection. */
    fun reconnect(context: Context) = SettingPageOpenActivity(this, context)()

    fun queryAcSetting() = send(29, null)

    fun queryAutoCloseLedTime() = send(25, null)

    fun queryRestTime() = send(34, null)

    /** The unit's reports (SettingPageKt's listener): 25 the LED close time, 34 the status, 29 the AC settings. */
    fun onAutoCloseLed(time: Int) {
        autoCloseLedTime = time
    }

    fun onDeviceStatus(batteryLevel: DeviceProto2.BatteryLevel?) {
        this.batteryLevel = batteryLevel
    }

    fun onPowerSettings(settings: DeviceProto2.PowerSettings?) {
        powerSettings = settings
    }

    /** Reads the AC settings and the screen settings. */
    fun requestSettings() {
        send(29, null)
        send(34, null)
    }

    fun selectFrequency(frequency: Int) {
        // the other value is sent as 0, which leaves it as it is
        send(28, DeviceProto2.DeviceMessage().apply {
            setPowerSettings(DeviceProto2.PowerSettings().apply { this.frequency = frequency })
        })
    }

    fun selectVoltage(voltage: Int) {
        send(28, DeviceProto2.DeviceMessage().apply {
            setPowerSettings(DeviceProto2.PowerSettings().apply { this.voltage = voltage })
        })
    }

    fun selectScreenRestTime(index: Int) {
        sendScreen(index, screen?.brightness ?: 0)
    }

    fun setBrightness(value: Int) {
        sendScreen(screen?.screenCloseTime ?: 0, value)
    }

    /** Back to the factory settings, which the page then reads again. */
    fun recover() {
        send(0, null) { requestSettings() }
    }

    private fun sendScreen(restTime: Int, brightness: Int) {
        send(33, DeviceProto2.DeviceMessage().apply {
            setScreenAutoClose(DeviceProto2.ScreenAutoCloseValue().apply {
                screenCloseTime = restTime
                this.brightness = brightness
            })
        })
    }

    private fun send(sequence: Int, message: DeviceProto2.DeviceMessage?, then: () -> Unit = {}) {
        val request = DeviceProto.DeviceEnvelope()
        request.kind = 2
        request.sequence = sequence
        message?.let { request.setStatus(it) }
        activityActions?.send(request, true) { reply ->
            reply.status?.powerSettings?.let { powerSettings = it }
            reply.status?.screenAutoClose?.let { screen = it }
            reply.status?.autoCloseLed?.let { autoCloseLedTime = it.ledCloseTime }
            then()
        }
    }
}
