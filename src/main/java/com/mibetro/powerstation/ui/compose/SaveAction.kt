/*
 * Does no save work of its own. Invoking it only forwards the scope, sheet state, view model and
 * both state holders to toggleVisibility.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import kotlinx.coroutines.CoroutineScope

internal class SaveAction(
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val viewModel: SettingViewModel,
    private val visibleState: MutableState<Boolean>,
    private val actionState: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        toggleVisibility(
            scope,
            sheetState,
            viewModel,
            visibleState,
            actionState,
        )
    }
}
