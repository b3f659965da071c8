/*
 * Serves as a no-argument callback: each call launches a coroutine in the supplied scope that sets
 * the dismissed flag to true and then triggers a capture on the controller.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.MutableState

import com.mibetro.powerstation.ui.compose.widget.CaptureController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchDismissAction(
    private val scope: CoroutineScope,
    private val dismissed: MutableState<Boolean>,
    private val captureController: CaptureController,
) : () -> Unit {
    override fun invoke() {
        given()
    }

    private fun given() {
        scope.launch {
            // The flag is written before capture starts, in the same coroutine.
            dismissed.value = true
            captureController.capture()
        }
    }
}
