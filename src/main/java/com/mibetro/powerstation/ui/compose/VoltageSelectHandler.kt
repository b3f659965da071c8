/*
 * Handles a choice from the voltage list. It writes the 1-based voltage into powerSettings, shows
 * the matching voltageList label in both label and prefix, and sends the same value to the view
 * model. It then calls toggleVisibility with the shared sheet state.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import kotlinx.coroutines.CoroutineScope

internal class VoltageSelectHandler(
    private val viewModel: SettingViewModel,
    private val selectedIndex: MutableState<Int>,
    private val label: MutableState<String?>,
    private val prefix: MutableState<String?>,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val visibleState: MutableState<Boolean>,
    private val actionState: MutableState<String>,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        selectedIndex.value = index
        // The value is written before the log line reads it back; if powerSettings is null, both
        // the write and the logged value are skipped.
        viewModel.powerSettings?.voltage = index + 1
        LogUtils.d("===> 设置电压 ${viewModel.powerSettings?.voltage}")
        label.value = viewModel.voltageList[index]
        prefix.value = label.value
        // selectVoltage receives the same 1-based value, so index 2 becomes 3.
        viewModel.selectVoltage(index + 1)
        toggleVisibility(
            scope,
            sheetState,
            viewModel,
            visibleState,
            actionState,
        )
    }
}
