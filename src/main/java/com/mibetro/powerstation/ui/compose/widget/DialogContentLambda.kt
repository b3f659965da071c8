package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal object DialogContentLambda {
  /**
   * For `$changed` 3, masking with 0b1011 gives 3, so the body runs and skipping is never read.
   * For 2 the mask gives 2, and skipping decides.
   */
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  fun content(`$composer`: Composer, `$changed`: Int) {
    // Skip only when nothing changed and the composer allows skipping
    if (`$changed` and 0b1011 != 0b0010 || !`$composer`.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(-1388290875, `$changed`, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogContentKt.lambda-1.<anonymous> (DialogContent.kt:123)")
      }
      Text(
        "dasdad1111", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
        `$composer`, 6, 0, 65534
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // skipToGroupEnd() is reached only when the mask equals 0b0010 and skipping is true.
      `$composer`.skipToGroupEnd()
    }
  }
}
