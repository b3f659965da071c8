package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.j_2
import androidx.compose.runtime.o_2
import androidx.compose.runtime.u_2
import androidx.compose.runtime.w_2

internal object TabBarLambda1 {
  @j_2
  @o_2(applier = "androidx.compose.ui.UiComposable")
  fun content(`$composer`: u_2, `$changed`: Int) {
    // Skip only when nothing changed and the composer allows skipping
    if (`$changed` and 0b1011 != 0b0010 || !`$composer`.n()) {
      if (w_2.g0()) {
        w_2.w0(-2006482219, `$changed`, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$TabBarKt.lambda-1.<anonymous> (TabBar.kt:40)")
      }
      // Nothing runs between the w0 and v0 calls, so this body calls no content of its own.
      if (w_2.g0()) {
        w_2.v0()
      }
    } else {
      `$composer`.Q()
    }
  }
}
