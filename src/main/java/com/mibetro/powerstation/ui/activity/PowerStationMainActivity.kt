/*
 * Shows and controls one stored power station through a BLE model shared by device id. onCreate
 * reads the device id from saved state or the launching intent, looks up the stored device,
 * attaches a connection listener to the model, gives both view models this activity as their
 * ActivityActions, and hosts a NavHost that starts at "Home". Page commands go through send, which
 * writes to the model's connection; a successful reply is delivered on the UI thread, first to the
 * caller's callback and then to every handler added by listen. connectState mirrors the model's
 * state for the pages, and onDestroy detaches the listener and clears the view models' references
 * to this activity.
 */
package com.mibetro.powerstation.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.google.protobuf.nano.MessageNano
import com.gyf.immersionbar.ImmersionBar
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.powerstation.PowerStationPlugin
import com.mibetro.powerstation.ble.BleCallback
import com.mibetro.powerstation.ble.BleDeviceManager
import com.mibetro.powerstation.ble.BleDeviceModel
import com.mibetro.powerstation.ble.ConnectionListener
import com.mibetro.powerstation.manager.DeviceDatabaseManager
import com.mibetro.powerstation.protobuf.nano.DeviceProto
import com.mibetro.powerstation.ui.compose.ActivityActions
import com.mibetro.powerstation.ui.compose.getDeviceInfo
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import com.mibetro.powerstation.utils.DeviceUtils

/**
 * The control screen of one power station, opened from its snapshot card and after binding.
 * It holds the device's BLE model, hosts NavHostBuilder's pages (MainPage, ECOPage,
 * settingPage) and carries the pages' commands (ActivityActions) to the unit; the unit's
 * messages go to the pages' handlers (listen).
 */
class PowerStationMainActivity : BaseProjectActivity(), ActivityActions {

    /**
     * Holds 0 until a command stamps it with the time it was sent.
     */
    override var sentTimeStamp = 0L

    /** The stored device this screen controls ("deviceId" extra, kept across recreation). */
    lateinit var deviceId: String
        private set

    private var bleModel: BleDeviceModel? = null

    // 0 disconnected, 1 connecting, 2 authenticating, 3 auth failed, 4 ready (BleDeviceModel)
    private val connectState = mutableStateOf(0)

    /**
     * Exposes connectState read-only; the interface's mode and bleState both read through this
     * property.
     */
    override val connectStateLd: State<Int> get() = connectState

    /** Who else gets the unit's messages (the pages' handlers). */
    private val handlers = mutableListOf<(DeviceProto.DeviceEnvelope) -> Unit>()

    lateinit var mainViewModel: MainViewModel

    lateinit var settingViewModel: SettingViewModel

    /**
     * Copies each state change into Compose state on the UI thread. Any state other than 4 puts
     * the main page back into connecting, and reaching 4 requests the unit's details.
     */
    private val connectionListener = ConnectionListener { state ->
        runOnUiThread {
            connectState.value = state
            if (state != 4) mainViewModel.connecting.value = true
            // connected: the unit's details, which MessageHandler takes (ChartRendererKt.getDeviceInfo)
            else getDeviceInfo { }
        }
    }

    /**
     * Connects only from state 0 (disconnected) or 3 (auth failed). Retries arriving in state 1, 2
     * or 4 are ignored, so a second tap while connecting does not start another connection.
     */
    override fun bind(activity: CustomActivity) {
        // There is no model when onCreate finished early because the device was missing.
        val model = bleModel ?: return
        if (model.state == 0 || model.state == 3) model.connect()
    }

    override fun listen(handler: (DeviceProto.DeviceEnvelope) -> Unit) {
        handlers.add(handler)
    }

    /** On packet 2; the reply goes to callback and to the pages' handlers. */
    override fun send(envelope: DeviceProto.DeviceEnvelope, repeat: Boolean, callback: (DeviceProto.DeviceEnvelope) -> Unit) {
        // With no model or no connection the command is dropped and its callback is never called.
        val connection = bleModel?.connection ?: return
        // The payload goes out as packet type 2, and the BleCallback is given the envelope's kind
        // and sequence.
        connection.send(2, MessageNano.toByteArray(envelope), repeat, object : BleCallback(envelope.kind, envelope.sequence) {
            override fun onSuccess(resp: DeviceProto.DeviceEnvelope) {
                runOnUiThread {
                    callback(resp)
                    // Iterates over a copy, so a handler that calls listen during delivery does
                    // not modify the list while it is being walked.
                    handlers.toList().forEach { it(resp) }
                }
            }

            override fun onFailure(code: Int, resp: DeviceProto.DeviceEnvelope?) {
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is read first, so a recreated activity keeps its device even if the intent
        // differs.
        deviceId = (savedInstanceState?.getString(EXTRA_DEVICE_ID)
            ?: intent.getStringExtra(EXTRA_DEVICE_ID)) ?: ""
        val device = DeviceDatabaseManager.getInstance(this).getDevice(deviceId)
        // A missing record finishes the activity before any lateinit view model is set, which is
        // why onDestroy checks isInitialized.
        if (device == null) {
            // Deleted meanwhile: nothing left to control.
            finish()
            return
        }
        // One model per device id, shared with the other screens of the device.
        val model = BleDeviceManager.getInstance().getModel(deviceId)
            ?: BleDeviceManager.getInstance().createModel(device)
        bleModel = model
        model.addListener(connectionListener)
        // Seeds the page state from the model now, without waiting for its next state change.
        connectState.value = model.state

        val plugin = DeviceUtils.getPluginByDeviceId(this, deviceId)
        mainViewModel = ViewModelProvider(this)[MainViewModel::class.java]
        // The safe cast leaves plugin null when the id's plugin is not a PowerStationPlugin.
        mainViewModel.plugin = plugin as? PowerStationPlugin
        mainViewModel.activityActions = this
        mainViewModel.title = plugin?.getDeviceNameById(device.type?.toLong(), deviceId) ?: ""
        settingViewModel = ViewModelProvider(this)[SettingViewModel::class.java]
        settingViewModel.activityActions = this
        ContentLambda(this, this).invoke()
        // A model already at state 4 when this screen opens gets its details requested here, the
        // same request the listener makes on reaching 4.
        if (model.state == 4) getDeviceInfo { }
        val composeView = ComposeView(this).apply {
            setContent {
                val navController = rememberNavController()
                // The controller is created inside composition and handed to both view models so
                // their actions can navigate.
                mainViewModel.navController = navController
                settingViewModel.controller = navController
                NavHost(navController = navController, startDestination = "Home", modifier = Modifier.fillMaxSize(),
                    enterTransition = { EnterTransition.None }, exitTransition = { ExitTransition.None },
                    builder = NavHostBuilder(this@PowerStationMainActivity))
            }
        }
        setSuperContentView(composeView)
        ImmersionBar.with(this).transparentBar().init()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same key that onCreate reads back first.
        outState.putString(EXTRA_DEVICE_ID, deviceId)
    }

    override fun onDestroy() {
        super.onDestroy()
        bleModel?.removeListener(connectionListener)
        // Clears the view models' references, since they can outlive this activity.
        if (::mainViewModel.isInitialized) mainViewModel.activityActions = null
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
