package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object TabBarSingletons {
  /**
   * Each key here must equal the first traceEventStart argument in the matching TabBarLambda
   * object. The three keys differ.
   */
  val `lambda-1`: (Composer, Int) -> Unit = composableLambdaInstance(-2006482219, false, { composer: Composer, i: Int ->
    TabBarLambda1.content(composer, i)
  }) as (Composer, Int) -> Unit
  val `lambda-2`: (Composer, Int) -> Unit = composableLambdaInstance(-691135873, false, { composer: Composer, i: Int ->
    TabBarLambda2.content(composer, i)
  }) as (Composer, Int) -> Unit
  val `lambda-3`: (Composer, Int) -> Unit = composableLambdaInstance(-905965026, false, { composer: Composer, i: Int ->
    TabBarLambda3.content(composer, i)
  }) as (Composer, Int) -> Unit
}
