package com.mibetro.powerstation.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import com.gyf.immersionbar.ImmersionBar
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.compose.widget.AppBar

/**
 * Usage statistics of one power station. Hosts what compiles for now: the title bar. The
 * statistics page and its share page (statisticsPage, StatisticsSharePage, SharePosterViewModel
 * through Koin, on a NavHost "Statistics" -> "Statistics_share") come back here once they
 * compile; see the commit that brought this activity into the build.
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
        val composeView = ComposeView(this).apply {
            setContent {
                Column(modifier = Modifier.fillMaxSize()) {
                    AppBar(title = stringResource(R.string.ps_statistics_title)) {
                        onBackPressedSupport()
                    }
                }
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
