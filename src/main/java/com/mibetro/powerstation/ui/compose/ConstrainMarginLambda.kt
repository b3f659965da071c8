package com.mibetro.powerstation.ui.compose

import androidx.constraintlayout.compose.e1_2
import androidx.constraintlayout.compose.h_2
import androidx.constraintlayout.compose.l0_2
import kotlin.jvm.internal.Lambda

internal object ConstrainMarginLambda : Lambda<Unit>(1), Function1<h_2, Unit> {
    /**
     * Same links as ConstrainDefaultLambda, with 20 dp on both e1_2 links and 142 dp on p1.H().
     */
    override fun invoke(p1: h_2) {
        e1_2.a_2.a(
            p1.F(),
            p1.x().l(),
            androidx.compose.ui.unit.h_2.m(20f),
            0f,
            4,
            null
        )
        e1_2.a_2.a(
            p1.t(),
            p1.x().i(),
            androidx.compose.ui.unit.h_2.m(20f),
            0f,
            4,
            null
        )
        l0_2.a_2.a(
            p1.H(),
            p1.x().n(),
            androidx.compose.ui.unit.h_2.m(142f),
            0f,
            4,
            null
        )
    }
}
