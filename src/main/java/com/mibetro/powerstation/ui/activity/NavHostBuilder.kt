/*
 * Registers three composable destinations, Home, ECO and setting, on a navigation graph, each
 * rendering a page backed by the activity's view models. As a (NavGraphBuilder) -> Unit it can be
 * passed directly as a navigation host's graph builder.
 */
package com.mibetro.powerstation.ui.activity

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.mibetro.powerstation.ui.compose.ECOPage
import com.mibetro.powerstation.ui.compose.MainPage
import com.mibetro.powerstation.ui.compose.settingPage

class NavHostBuilder(private val activity: PowerStationMainActivity) : (NavGraphBuilder) -> Unit {
    fun buildNavHost(navHost: NavGraphBuilder) {
        // Route strings must match the names used when navigating; an unregistered name leads
        // nowhere.
        navHost.composable(route = "Home") {
            MainPage(
                deviceId = activity.deviceId,
                viewModel = activity.mainViewModel,
            )
        }
        navHost.composable(route = "ECO") {
            ECOPage(viewModel = activity.mainViewModel)
        }
        // Only this route uses settingViewModel; the other two share mainViewModel.
        navHost.composable(route = "setting") {
            settingPage(viewModel = activity.settingViewModel)
        }
    }

    override fun invoke(navHost: NavGraphBuilder) {
        buildNavHost(navHost)
    }

}
