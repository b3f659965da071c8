package com.mibetro.powerstation.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.powerstation.ui.compose.StatisticsPage
import com.mibetro.powerstation.ui.compose.vm.SharePosterViewModel
import com.mibetro.powerstation.utils.DeviceUtils

/**
 * Usage statistics of one power station, opened from its card: the statistics page of the
 * unit's model. Its share page (StatisticsSharePage, on a NavHost "Statistics" ->
 * "Statistics_share") is not in the build yet, so the share icon does nothing.
 */
class StatisticsActivity : BaseProjectActivity() {
    var mDeviceId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation, the id comes from saved state under the same "deviceId" key that
        // start() puts in the intent.
        mDeviceId = if (savedInstanceState != null) {
            savedInstanceState.getString("deviceId")
        } else {
            intent.getStringExtra("deviceId")
        }
        val did = mDeviceId
        val vm = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SharePosterViewModel(did) as T
        })[SharePosterViewModel::class.java]
        // the page's layout follows the unit's model ("MaiPowerStation1001" or "MaiPowerStation")
        val plugin = did?.let { DeviceUtils.getPluginByDeviceId(this, it)?.plugin } ?: ""
        val composeView = ComposeView(this).apply {
            setContent {
                StatisticsPage(plugin = plugin, did = did, vm = vm)
            }
        }
        setSuperContentView(composeView)
        ImmersionBar.with(this)
            .transparentBar()
            .init()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("deviceId", mDeviceId)
    }

    companion object {
        @JvmStatic
        fun start(context: Context, deviceId: String?) {
            val intent = Intent(context, StatisticsActivity::class.java)
            intent.putExtra("deviceId", deviceId)
            context.startActivity(intent)
        }
    }
}
