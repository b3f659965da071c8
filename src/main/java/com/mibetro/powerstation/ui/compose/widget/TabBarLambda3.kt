package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.material.d5_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.o_2
import androidx.compose.runtime.u_2
import androidx.compose.runtime.w_2

internal object TabBarLambda3 {
  @j_2
  @o_2(applier = "androidx.compose.ui.UiComposable")
  fun content(`$composer`: u_2, `$changed`: Int) {
    // Skip only when nothing changed and the composer allows skipping
    if (`$changed` and 0b1011 != 0b0010 || !`$composer`.n()) {
      // The key -905965026 must match `lambda-3` in TabBarSingletons. Keep w0 and v0 under the
      // same g0() check.
      if (w_2.g0()) {
        w_2.w0(-905965026, `$changed`, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$TabBarKt.lambda-3.<anonymous> (TabBar.kt:101)")
      }
      // This call is identical to the one in TabBarLambda2, so changing one leaves the other as it
      // was.
      d5_2.c(
        "adasdad", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
        `$composer`, 6, 0, 65534
      )
      if (w_2.g0()) {
        w_2.v0()
      }
    } else {
      `$composer`.Q()
    }
  }
}
