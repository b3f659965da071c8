package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object DialogContentSingletons {
  /**
   * The key -1388290875 is also passed to traceEventStart in DialogContentLambda; change both
   * together.
   */
  val `lambda-1`: (Composer, Int) -> Unit = composableLambdaInstance(-1388290875, false, { composer: Composer, i: Int ->
    DialogContentLambda.content(composer, i)
  }) as (Composer, Int) -> Unit
}
