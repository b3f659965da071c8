/*
 * Handles a choice from the frequency list. It stores the chosen index, shows the matching label
 * from the view model's frequencyList in both text states and sends the choice to the view model.
 * It then passes the shared sheet, visibility and action state to toggleVisibility.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import kotlinx.coroutines.CoroutineScope

internal class FrequencySelectHandler(
    private val viewModel: SettingViewModel,
    private val selectedIndex: MutableState<Int>,
    private val textState: MutableState<String?>,
    private val suffix: MutableState<String?>,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val visibleState: MutableState<Boolean>,
    private val actionState: MutableState<String>,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        selectedIndex.value = index
        // The index must lie within frequencyList, or the lookup throws before any other state
        // changes.
        textState.value = viewModel.frequencyList[index]
        suffix.value = textState.value
        LogUtils.d("===> 设置频率 ${viewModel.powerSettings?.frequency}")
        // The view model takes a 1-based value, so index 0 is sent as 1.
        viewModel.selectFrequency(index + 1)
        toggleVisibility(
            scope,
            sheetState,
            viewModel,
            visibleState,
            actionState,
        )
    }
}
