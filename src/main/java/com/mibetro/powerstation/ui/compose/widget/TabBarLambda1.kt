package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal object TabBarLambda1 {
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  fun content(`$composer`: Composer, `$changed`: Int) {
    // Skip only when nothing changed and the composer allows skipping
    if (`$changed` and 0b1011 != 0b0010 || !`$composer`.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(-2006482219, `$changed`, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$TabBarKt.lambda-1.<anonymous> (TabBar.kt:40)")
      }
      // Nothing runs between traceEventStart and traceEventEnd, so this body calls no content of
      // its own.
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  }
}
