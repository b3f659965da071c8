/*
 * Supplies the items of a settings lazy list, with one row for each key returned by the view
 * model. Each row is titled through settingTitle and shows the current label for the three list
 * settings. Clicking a row calls toggleVisibility with that row's key.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import kotlinx.coroutines.CoroutineScope

class SettingPageListBuilder(
    private val viewModel: SettingViewModel,
    private val voltageState: MutableState<String?>,
    private val frequencyState: MutableState<String?>,
    private val resetLabelState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val dialogVisible: MutableState<Boolean>,
    private val textState: MutableState<String>
    ): (LazyListScope) -> Unit {
    /**
     * Called with the LazyListScope receiver. No keys are passed to items, so rows are identified
     * by their position.
     */
    override fun invoke(p1: LazyListScope) {
        val types = viewModel.settingKeys()
        // The label states are read inside each item, so a change to one of them relabels its row
        // on recomposition. Keys without a label get null text.
        p1.items(types) { type ->
            SettingPageItem(
                title = settingTitle(type),
                text = when(type){
                    "VOLTAGE" -> voltageState.value
                    "FREQUENCY" -> frequencyState.value
                    "RESET_TIME" -> resetLabelState.value
                    else -> null
                },
                onClick = {
                    toggleVisibility(scope, sheetState, viewModel, dialogVisible, textState, type)
                }
            )
        }
    }
}
