/*
 * Navigates to the "setting" route; a null view model or a null navigation controller makes the
 * call do nothing.
 */
package com.mibetro.powerstation.ui.compose

import com.mibetro.powerstation.ui.compose.vm.MainViewModel

internal class OpenSettingAction(
    private val viewModel: MainViewModel?
) : () -> Unit {
    public override fun invoke() {
        openSetting()
    }

    fun openSetting() {
        viewModel?.navController?.navigate("setting")
    }
}
