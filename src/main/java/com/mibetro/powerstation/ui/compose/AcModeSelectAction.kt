package com.mibetro.powerstation.ui.compose

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Opens the mode sheet for "AC" no matter what value it is given.
 */
internal class AcModeSelectAction(
    private val selectedState: MutableState<String>,
    private val sheetState: ModalBottomSheetState,
    private val visibleState: MutableState<Boolean>,
    private val scope: CoroutineScope,
) : (String?) -> Unit {
    override fun invoke(value: String?) {
        // Always passes true and the fixed key "AC"; the incoming value is ignored.
        showOrHideDialog(
            true,
            selectedState,
            "AC",
            sheetState,
            visibleState,
            scope,
        )
    }
}
