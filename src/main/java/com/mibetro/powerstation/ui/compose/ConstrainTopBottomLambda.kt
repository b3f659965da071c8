package com.mibetro.powerstation.ui.compose

import androidx.constraintlayout.compose.e1_2
import androidx.constraintlayout.compose.h_2
import androidx.constraintlayout.compose.l0_2
import kotlin.jvm.internal.Lambda

internal object ConstrainTopBottomLambda : Lambda<Unit>(1), Function1<h_2, Unit> {
    /**
     * Same as ConstrainDefaultLambda, except the third link is p1.s() to p1.x().g().
     */
    override fun invoke(p1: h_2) {
        e1_2.a_2.a(p1.F(), p1.x().l(), 0f, 0f, 6, null)
        e1_2.a_2.a(p1.t(), p1.x().i(), 0f, 0f, 6, null)
        l0_2.a_2.a(p1.s(), p1.x().g(), 0f, 0f, 6, null)
    }
}
