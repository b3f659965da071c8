/*
 * Confirms the bottom-sheet action. It runs the view model's recover only when the pending action
 * is "RECOVER", then calls toggleVisibility in every case.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import kotlinx.coroutines.CoroutineScope

internal class RecoverAction(
    private val viewModel: SettingViewModel,
    private val actionState: MutableState<String>,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val visibleState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Any other action string skips recovery but still reaches toggleVisibility below.
        if (actionState.value == "RECOVER") {
            viewModel.recover()
        }
        toggleVisibility(
            scope,
            sheetState,
            viewModel,
            visibleState,
            actionState,
        )
    }
}
