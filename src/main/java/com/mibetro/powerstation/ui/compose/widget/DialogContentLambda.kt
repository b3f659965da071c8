package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.material.d5_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.o_2
import androidx.compose.runtime.u_2
import androidx.compose.runtime.w_2

internal object DialogContentLambda {
  /**
   * For `$changed` 3, masking with 0b1011 gives 3, so the body runs and n() is never called. For 2
   * the mask gives 2, and n() decides.
   */
  @j_2
  @o_2(applier = "androidx.compose.ui.UiComposable")
  fun content(`$composer`: u_2, `$changed`: Int) {
    // Skip only when nothing changed and the composer allows skipping
    if (`$changed` and 0b1011 != 0b0010 || !`$composer`.n()) {
      if (w_2.g0()) {
        w_2.w0(-1388290875, `$changed`, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogContentKt.lambda-1.<anonymous> (DialogContent.kt:123)")
      }
      d5_2.c(
        "dasdad1111", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
        `$composer`, 6, 0, 65534
      )
      if (w_2.g0()) {
        w_2.v0()
      }
    } else {
      // Q() is reached only when the mask equals 0b0010 and n() returns true.
      `$composer`.Q()
    }
  }
}
