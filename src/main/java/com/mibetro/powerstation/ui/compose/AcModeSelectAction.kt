/*
 * Handles a selection in one of two modes: built with the secondary constructor, it forwards every
 * call to a ChargeResetAction; otherwise it opens or hides the "AC" sheet through
 * showOrHideDialog. Which mode runs depends only on whether reset was set.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.material.BottomSheetScaffoldState
import android.content.Context
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal class AcModeSelectAction(
    private val selectedState: MutableState<String>,
    private val sheetState: BottomSheetScaffoldState?,
    private val visibleState: MutableState<Boolean>?,
    private val scope: CoroutineScope?,
) : (String?) -> Unit {
    /** The output card's form: the AC output switched, as ChargeResetAction does. */
    private var reset: ChargeResetAction? = null

    /**
     * Passes null for the sheet, visibility and scope, so instances built this way must always
     * take the reset branch in invoke.
     */
    constructor(
        viewModel: MainViewModel,
        selectedState: MutableState<String>,
        context: Context,
        resetState: MutableState<Int>,
        statusState: MutableState<DeviceProto2.DeviceMessage?>,
    ) : this(selectedState, null, null, null) {
        reset = ChargeResetAction(viewModel, selectedState, context, resetState, statusState)
    }

    override fun invoke(value: String?) {
        reset?.let {
            // A null value becomes an empty string because ChargeResetAction only accepts a
            // non-null String.
            it(value ?: "")
            return
        }
        // The not-null assertions throw if the primary constructor was given null for any of
        // these.
        showOrHideDialog(
            true,
            selectedState,
            "AC",
            sheetState!!,
            visibleState!!,
            scope!!,
        )
    }
}
