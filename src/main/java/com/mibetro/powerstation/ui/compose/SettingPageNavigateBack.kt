/*
 * Navigates back by popping the view model's back stack, and does nothing when no controller is
 * provided.
 */
package com.mibetro.powerstation.ui.compose

import com.mibetro.powerstation.ui.compose.vm.SettingViewModel

class SettingPageNavigateBack(
    private val viewModel: SettingViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.navController()?.popBackStack()
    }
}
