package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal object TabBarLambda3 {
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  fun content(`$composer`: Composer, `$changed`: Int) {
    // Skip only when nothing changed and the composer allows skipping
    if (`$changed` and 0b1011 != 0b0010 || !`$composer`.skipping) {
      // The key -905965026 must match `lambda-3` in TabBarSingletons. Keep traceEventStart and
      // traceEventEnd under the same isTraceInProgress() check.
      if (isTraceInProgress()) {
        traceEventStart(-905965026, `$changed`, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$TabBarKt.lambda-3.<anonymous> (TabBar.kt:101)")
      }
      // This call is identical to the one in TabBarLambda2, so changing one leaves the other as it
      // was.
      Text(
        "adasdad", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
        `$composer`, 6, 0, 65534
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  }
}
