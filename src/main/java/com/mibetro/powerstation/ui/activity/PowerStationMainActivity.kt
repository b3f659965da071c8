package com.mibetro.powerstation.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.protobuf.nano.MessageNano
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import com.gyf.immersionbar.ImmersionBar
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ble.BleCallback
import com.mibetro.powerstation.ble.BleDeviceManager
import com.mibetro.powerstation.ble.BleDeviceModel
import com.mibetro.powerstation.ble.ConnectionListener
import com.mibetro.powerstation.manager.DeviceDatabaseManager
import com.mibetro.powerstation.protobuf.nano.DeviceProto
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import androidx.lifecycle.ViewModelProvider
import androidx.compose.runtime.remember
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.mibetro.powerstation.ui.compose.OpenFaultAction
import com.mibetro.powerstation.ui.compose.OpenSettingAction
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import com.mibetro.powerstation.ui.compose.settingPage
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import com.mibetro.powerstation.PowerStationPlugin
import com.mibetro.powerstation.ui.compose.ActivityActions
import com.mibetro.powerstation.ui.compose.LedLightAction
import com.mibetro.powerstation.ui.compose.QuickChargeSelectAction
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import com.mibetro.powerstation.ui.compose.setTimePlan
import com.mibetro.powerstation.ui.compose.widget.AppBar
import com.mibetro.powerstation.ui.compose.widget.Switch2
import com.mibetro.powerstation.ui.compose.widget.StatusPage
import com.mibetro.powerstation.utils.DeviceUtils

/**
 * The control screen of one power station, opened from its snapshot card and after binding.
 * It holds the device's BLE model and connects while shown. Until the Compose control pages
 * (MainPage, ECOPage, settingPage through NavHostBuilder, with their view models) are in the
 * build, it shows the connection state of the device under its name and, once the unit is
 * ready, the battery level from its status report (MainPage's battery block), the AC and DC
 * outputs with their switches, the lamp (MainPage's light selector) and quick charge
 * (PowerSummaryContent's switch). It carries the pages' commands (ActivityActions) to the unit.
 */
class PowerStationMainActivity : BaseProjectActivity(), ActivityActions {

    override var sentTimeStamp = 0L

    /** The stored device this screen controls ("deviceId" extra, kept across recreation). */
    lateinit var pluginDeviceId: String
        private set

    private var bleModel: BleDeviceModel? = null

    // 0 disconnected, 1 connecting, 2 authenticating, 3 auth failed, 4 ready (BleDeviceModel)
    private val connectState = mutableStateOf(0)

    // The unit's last status report (sequence 1), null until one arrives.
    private val status = mutableStateOf<DeviceProto2.DeviceMessage?>(null)

    // "selected" while the unit reports quick charge on, as the page's switches read it
    private val quickCharge = mutableStateOf("un_selected")

    private lateinit var vm: MainViewModel

    private lateinit var settingViewModel: SettingViewModel

    private val connectionListener = ConnectionListener { state ->
        runOnUiThread {
            connectState.value = state
            if (state == 4) requestStatus()
        }
    }

    /** Reads the unit's status (kind 2, sequence 1), as MainActivity.requestStatus does. */
    private fun requestStatus() {
        val request = DeviceProto.DeviceEnvelope()
        request.kind = 2
        request.sequence = 1
        send(request, true) { }
    }

    /** On packet 2; the unit answers with its status, which the page then shows. */
    override fun send(envelope: DeviceProto.DeviceEnvelope, repeat: Boolean, callback: (DeviceProto.DeviceEnvelope) -> Unit) {
        val connection = bleModel?.connection ?: return
        connection.send(2, MessageNano.toByteArray(envelope), repeat, object : BleCallback(envelope.kind, envelope.sequence) {
            override fun onSuccess(resp: DeviceProto.DeviceEnvelope) {
                runOnUiThread {
                    resp.status?.takeIf { it.hasStatus() }?.let {
                        status.value = it
                        quickCharge.value = if (it.status?.superCharge?.enabled == true) "selected" else "un_selected"
                    }
                    callback(resp)
                }
            }

            override fun onFailure(code: Int, resp: DeviceProto.DeviceEnvelope?) {
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pluginDeviceId = (savedInstanceState?.getString(EXTRA_DEVICE_ID)
            ?: intent.getStringExtra(EXTRA_DEVICE_ID)) ?: ""
        val device = DeviceDatabaseManager.getInstance(this).getDevice(pluginDeviceId)
        if (device == null) {
            // Deleted meanwhile: nothing left to control.
            finish()
            return
        }
        // One model per device id, shared with the other screens of the device.
        val model = BleDeviceManager.getInstance().getModel(pluginDeviceId)
            ?: BleDeviceManager.getInstance().createModel(device)
        bleModel = model
        model.addListener(connectionListener)
        connectState.value = model.state

        val plugin = DeviceUtils.getPluginByDeviceId(this, pluginDeviceId)
        vm = ViewModelProvider(this)[MainViewModel::class.java]
        vm.plugin = plugin as? PowerStationPlugin
        vm.activityActions = this
        settingViewModel = ViewModelProvider(this)[SettingViewModel::class.java]
        settingViewModel.activityActions = this
        val title = plugin?.getDeviceNameById(device.type?.toLong(), pluginDeviceId) ?: ""
        val composeView = ComposeView(this).apply {
            setContent {
                val navController = rememberNavController()
                vm.navController = navController
                settingViewModel.controller = navController
                NavHost(navController = navController, startDestination = "Home", modifier = Modifier.fillMaxSize(),
                    enterTransition = { EnterTransition.None }, exitTransition = { ExitTransition.None }) {
                composable(route = "Home") {
                Column(modifier = Modifier.fillMaxSize()) {
                    // the settings icon opens the "setting" page (MainPage's right action)
                    AppBar(title = title, showMoreIcon = connectState.value == 4,
                        moreIconEnable = remember { mutableStateOf(true) },
                        clickMoreAction = OpenSettingAction(vm)) { onBackPressedSupport() }
                    when (connectState.value) {
                        1, 2 -> StatusPage(text = stringResource(R.string.ps_connecting), anim = true)
                        4 -> {
                            val report = status.value
                            if (report == null) {
                                StatusPage(text = stringResource(R.string.ps_connected))
                            } else {
                                // a fault the unit reports: the tip opens the fault page (MainPage's alert)
                                if ((report.status?.errorCode ?: 0) != 0) {
                                    Text(
                                        text = stringResource(R.string.ps_issue_tips),
                                        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 13.dp)
                                            .background(Color(0xFFFFECEE), RoundedCornerShape(8.dp))
                                            .clickable(onClick = OpenFaultAction(this@PowerStationMainActivity, pluginDeviceId, status))
                                            .padding(horizontal = 16.dp, vertical = 11.dp),
                                        color = Color(0xFFFF4657),
                                        fontSize = 13.sp
                                    )
                                }
                                BatteryLevel(report)
                                Output(report, ac = true)
                                Output(report, ac = false)
                                // the lamp's mode 1 on, 2 SOS (MainPage.isLightOn)
                                SwitchRow(stringResource(R.string.ps_led_light), (report.status?.lamp?.mode ?: 0) != 0,
                                    LedLightAction(vm, status))
                                if (vm.plugin?.hasSupperCharge() == true) {
                                    SwitchRow(stringResource(R.string.ps_charge_quick_ac), quickCharge.value == "selected",
                                        QuickChargeSelectAction(vm, quickCharge, status))
                                }
                            }
                        }
                        3 -> StatusPage(
                            text = stringResource(R.string.ps_disconnected),
                            actionTitle = stringResource(R.string.ps_guide_auth_retry),
                            action = { model.connect() })
                        else -> StatusPage(
                            text = stringResource(R.string.ps_disconnected),
                            actionTitle = stringResource(R.string.ps_guide_connect_retry),
                            action = { model.connect() })
                    }
                }
                }
                composable(route = "setting") {
                    settingPage(viewModel = settingViewModel)
                }
                }
            }
        }
        setSuperContentView(composeView)
        ImmersionBar.with(this).transparentBar().init()
        if (model.state == 4) requestStatus() else model.connect()
    }

    /** The battery block of the main page: the level (a placeholder while the unit is off). */
    @androidx.compose.runtime.Composable
    private fun BatteryLevel(report: DeviceProto2.DeviceMessage) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 80.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val on = report.status?.power?.enabled == true
            Text(
                text = if (on) "${report.status?.battery?.level ?: 0}" else stringResource(R.string.ps_power_default),
                color = colorResource(R.color.black_80),
                fontSize = 60.sp
            )
            Text(
                text = stringResource(R.string.ps_power_left),
                color = colorResource(R.color.black_60_transparent),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    /** An output row (AC or DC): its power now and its switch, which sets its time plan to "now". */
    @androidx.compose.runtime.Composable
    private fun Output(report: DeviceProto2.DeviceMessage, ac: Boolean) {
        // an output state of 0 is on (MainPage.isAcOutputOn, isDcOutputOn)
        val on = (if (ac) report.status?.battery?.acOutputState else report.status?.battery?.dcOutputState) == 0
        val toggle: (Boolean) -> Unit = { open -> setTimePlan(0f, open, ac, report) }
        Row(
            modifier = Modifier.fillMaxWidth()
                .toggleable(value = on, role = Role.Switch, onValueChange = toggle)
                .padding(start = 24.dp, end = 24.dp, top = 40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(if (ac) R.string.ps_ac_power else R.string.ps_dc_power),
                    color = colorResource(R.color.black_80),
                    fontSize = 16.sp
                )
                Text(
                    text = "${report.status?.acDcInfo?.powerReadings?.let { if (ac) it.acPower else it.dcPower } ?: 0}W",
                    color = colorResource(R.color.black_60_transparent),
                    fontSize = 14.sp
                )
            }
            Switch2(checked = on, onCheckChange = toggle)
        }
    }

    /** A row with a label and a switch; a change hands the label to the page's action. */
    @androidx.compose.runtime.Composable
    private fun SwitchRow(label: String, on: Boolean, action: (String) -> Unit) {
        val toggle: (Boolean) -> Unit = { action(label) }
        Row(
            modifier = Modifier.fillMaxWidth()
                .toggleable(value = on, role = Role.Switch, onValueChange = toggle)
                .padding(start = 24.dp, end = 24.dp, top = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = label, color = colorResource(R.color.black_80), fontSize = 16.sp,
                modifier = Modifier.weight(1f))
            Switch2(checked = on, onCheckChange = toggle)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_DEVICE_ID, pluginDeviceId)
    }

    override fun onDestroy() {
        super.onDestroy()
        bleModel?.removeListener(connectionListener)
        if (::vm.isInitialized) vm.activityActions = null
        if (::settingViewModel.isInitialized) settingViewModel.activityActions = null
    }

    companion object {
        private const val EXTRA_DEVICE_ID = "deviceId"

        @JvmStatic
        fun start(context: Context, deviceId: String?) {
            val intent = Intent(context, PowerStationMainActivity::class.java)
            intent.putExtra(EXTRA_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }
    }
}
