package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.internal.c_2
import androidx.compose.runtime.u_2

object TabBarSingletons {
  /**
   * Each key here must equal the first w_2.w0 argument in the matching TabBarLambda object. The
   * three keys differ.
   */
  val `lambda-1`: (u_2, Int) -> Unit = c_2.c(-2006482219, false, { composer: u_2, i: Int ->
    TabBarLambda1.content(composer, i)
  }) as (u_2, Int) -> Unit
  val `lambda-2`: (u_2, Int) -> Unit = c_2.c(-691135873, false, { composer: u_2, i: Int ->
    TabBarLambda2.content(composer, i)
  }) as (u_2, Int) -> Unit
  val `lambda-3`: (u_2, Int) -> Unit = c_2.c(-905965026, false, { composer: u_2, i: Int ->
    TabBarLambda3.content(composer, i)
  }) as (u_2, Int) -> Unit
}
