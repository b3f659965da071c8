package com.mibetro.powerstation.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.powerstation.di.appModule
import com.mibetro.powerstation.ui.compose.StatisticsSharePage
import com.mibetro.powerstation.ui.compose.statisticsPage
import com.mibetro.powerstation.ui.compose.vm.SharePosterViewModel
import com.mibetro.powerstation.utils.DeviceUtils

class StatisticsActivity : BaseProjectActivity() {
    var mDeviceId: String? = null
    private lateinit var navController: NavHostController

    /**
     * Back first pops the Compose back stack, returning from the share page to statistics. The
     * activity's default back handling runs only when nothing is left to pop.
     */
    override fun onBackPressedSupport() {
        if (!navController.popBackStack()) {
            super.onBackPressedSupport()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with u7.a_2.e() in onDestroy.
        u7.a_2.d {
            modules(appModule)
        }
        // After recreation, the id comes from saved state under the same "deviceId" key that
        // start() puts in the intent.
        mDeviceId = if (savedInstanceState != null) {
            savedInstanceState.getString("deviceId")
        } else {
            intent.getStringExtra("deviceId")
        }
        val composeView = ComposeView(this).apply {
            setContent {
                navController = rememberNavController()
                // The lambda reads mDeviceId when the view model is built, not when the lambda is
                // declared.
                val parameters: () -> y7.a_2 = { y7.b_2.b(mDeviceId) }

                // Resolve the view model from the root scope, preferring the back stack entry's arguments as extras
                val viewModelStoreOwner = LocalViewModelStoreOwner.current
                    ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                val defaultExtras = r7.c_2.a(viewModelStoreOwner)
                val rootScope = u7.b_2.a.get().I().h()
                val entryExtras = (viewModelStoreOwner as? NavBackStackEntry)?.arguments
                    ?.let { org.koin.androidx.viewmodel.ext.android.c_2.a(it, viewModelStoreOwner) }
                // Built once above NavHost and handed to both destinations, so the share page uses
                // the same instance the statistics page works with.
                val shareViewModel = org.koin.androidx.viewmodel.a_2.d(
                    SharePosterViewModel::class,
                    viewModelStoreOwner.viewModelStore,
                    null,
                    entryExtras ?: defaultExtras,
                    null,
                    rootScope,
                    parameters
                ) as SharePosterViewModel

                NavHost(
                    navController = navController,
                    startDestination = "Statistics"
                ) {
                    composable("Statistics") {
                        val device = mDeviceId
                        statisticsPage(
                            DeviceUtils.getPluginByDeviceId(this@StatisticsActivity, mDeviceId).plugin,
                            device,
                            shareViewModel,
                        ) {
                            navController.navigate("Statistics_share")
                        }
                    }
                    composable("Statistics_share") {
                        StatisticsSharePage(
                            navController,
                            shareViewModel,
                        )
                    }
                }
            }
        }
        setSuperContentView(composeView)
        com.gyf.immersionbar.j_2.n3(this)
            .g3()
            .X0()
    }

    override fun onDestroy() {
        super.onDestroy()
        u7.a_2.e()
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
