package com.mibetro.powerstation.ui.compose.vm

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import callback.ResultCallback
import com.alibaba.fastjson.JSON
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.powerstation.PowerStationPlugin
import com.mibetro.powerstation.interactor.offlineDeviceApi.ReportOfflineDeviceStatistics
import com.mibetro.powerstation.manager.DeviceDatabaseManager
import com.mibetro.powerstation.model.DBDeviceInfo
import com.mibetro.powerstation.model.DeviceStatistics
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.ActivityActions
import io.reactivex.disposables.Disposable

/** What the main page's actions reach: the unit's plug-in and the screen holding its connection. */
class MainViewModel : ViewModel() {

    /** The plug-in of the unit shown (its model's features), null until the screen sets it. */
    var plugin: PowerStationPlugin? = null

    /** The screen that sends the commands to the unit; null when none holds a connection. */
    var activityActions: ActivityActions? = null

    /** The navigation between the unit's pages ("Home", "ECO", "setting"). */
    @get:JvmName("navControllerOrNull")
    var navController: NavController? = null

    /** The unit's name, shown in the main page's bar. */
    var title: String? = null

    /** The unit's pictures by the page's status ("power_off", "power_status_charging", ...). */
    var icons: Map<String, Drawable>? = null

    /** The unit's last status report. */
    private var message: DeviceProto2.DeviceMessage? = null

    /** True from connecting until the first status report. */
    val connecting: MutableState<Boolean> = mutableStateOf(true)

    /** True until the unit's first status report has been applied. */
    val loadingState: MutableState<Boolean> = mutableStateOf(true)

    /** The unit's charging state (sequence 27), 1 while charging. */
    val pageState: MutableState<Int> = mutableStateOf(0)

    /** The unit's run mode from its last report. */
    var runMode = 0

    /** The page's 1 s status poll. */
    private var subscription: Disposable? = null

    /** The ECO mode switch and its effective time (1-based, as sent). */
    val enabled: MutableState<Boolean> = mutableStateOf(false)
    val switchState: MutableState<String> = mutableStateOf("un_selected")
    var selectedIndex = 0

    /** The unit's output switch (sequence 27). */
    val outputEnabled: MutableState<Boolean> = mutableStateOf(false)
    val outputSwitchState: MutableState<String> = mutableStateOf("un_selected")

    /** The unit, as the pages name it: the screen's commands. */
    val actions: ActivityActions? get() = activityActions
    val deviceClient: ActivityActions? get() = activityActions
    fun actions(): ActivityActions? = activityActions
    fun getController(): ActivityActions? = activityActions

    fun plugin(): PowerStationPlugin? = plugin
    fun title(): String? = title
    fun iconMap(): Map<String, Drawable>? = icons
    fun getNavController(): NavController? = navController
    fun getEcoEnabled(): MutableState<Boolean> = enabled

    fun deviceMessage(): DeviceProto2.DeviceMessage? = message

    /** Keeps the unit's report; its ECO switch and time follow it. */
    fun updateStatus(device: DeviceProto2.DeviceMessage?) {
        message = device
        device?.status?.eco?.let {
            enabled.value = it.enabled
            switchState.value = if (it.enabled) "selected" else "un_selected"
            selectedIndex = it.index
        }
    }

    /** Keeps the unit's firmware version (sequence 2) in its device record. */
    fun sendCommand(command: DeviceProto2.Command?, deviceId: String) {
        val version = command?.version ?: return
        val manager = DeviceDatabaseManager.getInstance(BaseApplication.getAppContext())
        val info = manager.getDeviceInfo(deviceId) ?: DBDeviceInfo(deviceId)
        info.setFWversion(version)
        manager.saveDeviceInfo(info)
    }

    /**
     * Reports the unit's record statistics (sequence 32) to the cloud, which keeps them for the
     * statistics page: kinds (type 6) and the solar energy charged in total (type 8, Wh).
     */
    fun checkPower(context: Context, deviceId: String, kinds: Int, power: Int) {
        val statistics = DeviceStatistics(kinds, System.currentTimeMillis())
        statistics.sunChargingTotalCount = power.toLong()
        ReportOfflineDeviceStatistics(context, object : ResultCallback<Boolean> {
            override fun onResponse(result: Boolean?) {}
        }).requestReportStatistics(deviceId, JSON.toJSONString(statistics))
    }

    fun updateRunMode(mode: Int) {
        runMode = mode
    }

    fun subscription(): Disposable? = subscription

    fun setSubscription(disposable: Disposable?) {
        subscription = disposable
    }

    override fun onCleared() {
        subscription?.dispose()
    }
}
