/*
 * Handles a choice from the screen rest time list. It stores the chosen index, copies the matching
 * entry of screenRestTimeList into both title and status, tells the view model, then calls
 * toggleVisibility with the shared sheet state.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import kotlinx.coroutines.CoroutineScope

internal class ScreenRestTimeSelectHandler(
    private val viewModel: SettingViewModel,
    private val selectedIndex: MutableState<Int>,
    private val title: MutableState<String?>,
    private val status: MutableState<String?>,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val visibleState: MutableState<Boolean>,
    private val actionState: MutableState<String>,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        selectedIndex.value = index
        title.value = viewModel.screenRestTimeList[index]
        status.value = title.value
        // Unlike the frequency and voltage handlers, this one passes the index unchanged, so index
        // 0 is sent as 0.
        viewModel.selectScreenRestTime(index)
        toggleVisibility(
            scope,
            sheetState,
            viewModel,
            visibleState,
            actionState,
        )
    }
}
