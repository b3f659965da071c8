package com.mibetro.powerstation.ui.compose

import androidx.constraintlayout.compose.e1_2
import androidx.constraintlayout.compose.h_2
import androidx.constraintlayout.compose.l0_2
import kotlin.jvm.internal.Lambda

internal object ConstrainSixtyDpLambda : Lambda<Unit>(1), Function1<h_2, Unit> {
    override fun invoke(p1: h_2) {
        e1_2.a_2.a(p1.F(), p1.x().l(), 0f, 0f, 6, null)
        e1_2.a_2.a(p1.t(), p1.x().i(), 0f, 0f, 6, null)
        // Differs from ConstrainDefaultLambda only by the 60 dp margin on the p1.H() link.
        l0_2.a_2.a(
            p1.H(),
            p1.x().n(),
            androidx.compose.ui.unit.h_2.m(60f),
            0f,
            4,
            null
        )
    }
}
