package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.internal.c_2
import androidx.compose.runtime.u_2

object DialogContentSingletons {
  /**
   * The key -1388290875 is also passed to w_2.w0 in DialogContentLambda; change both together.
   */
  val `lambda-1`: (u_2, Int) -> Unit = c_2.c(-1388290875, false, { composer: u_2, i: Int ->
    DialogContentLambda.content(composer, i)
  }) as (u_2, Int) -> Unit
}
