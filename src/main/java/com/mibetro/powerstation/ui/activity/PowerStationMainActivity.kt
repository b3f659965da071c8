package com.mibetro.powerstation.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import com.gyf.immersionbar.ImmersionBar
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ble.BleDeviceManager
import com.mibetro.powerstation.ble.BleDeviceModel
import com.mibetro.powerstation.ble.ConnectionListener
import com.mibetro.powerstation.manager.DeviceDatabaseManager
import com.mibetro.powerstation.ui.compose.widget.AppBar
import com.mibetro.powerstation.ui.compose.widget.StatusPage
import com.mibetro.powerstation.utils.DeviceUtils

/**
 * The control screen of one power station, opened from its snapshot card and after binding.
 * It holds the device's BLE model and connects while shown. Until the Compose control pages
 * (MainPage, ECOPage, settingPage through NavHostBuilder, with their view models) are in the
 * build, it shows the connection state of the device under its name.
 */
class PowerStationMainActivity : BaseProjectActivity() {

    /** The stored device this screen controls ("deviceId" extra, kept across recreation). */
    lateinit var pluginDeviceId: String
        private set

    private var bleModel: BleDeviceModel? = null

    // 0 disconnected, 1 connecting, 2 authenticating, 3 auth failed, 4 ready (BleDeviceModel)
    private val connectState = mutableStateOf(0)

    private val connectionListener = ConnectionListener { state ->
        runOnUiThread { connectState.value = state }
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

        val title = DeviceUtils.getPluginByDeviceId(this, pluginDeviceId)
            ?.getDeviceNameById(device.type?.toLong(), pluginDeviceId) ?: ""
        val composeView = ComposeView(this).apply {
            setContent {
                Column(modifier = Modifier.fillMaxSize()) {
                    AppBar(title = title) { onBackPressedSupport() }
                    when (connectState.value) {
                        1, 2 -> StatusPage(text = stringResource(R.string.ps_connecting), anim = true)
                        4 -> StatusPage(text = stringResource(R.string.ps_connected))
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
        }
        setSuperContentView(composeView)
        ImmersionBar.with(this).transparentBar().init()
        model.connect()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_DEVICE_ID, pluginDeviceId)
    }

    override fun onDestroy() {
        super.onDestroy()
        bleModel?.removeListener(connectionListener)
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
