/*
 * Click handler that hides the dialog by clearing its flag, then calls capture on the controller.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.ui.compose.widget.CaptureController
import kotlin.jvm.internal.Lambda

internal class DismissAction(
    private val showDialog: MutableState<Boolean>,
    private val controller: CaptureController,
) : Lambda<Unit>(0),
    () -> Unit {

    override fun invoke() {
        showDialog.value = false

        controller.capture()
    }

}
