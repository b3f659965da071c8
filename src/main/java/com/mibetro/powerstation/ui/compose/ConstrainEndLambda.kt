package com.mibetro.powerstation.ui.compose

import androidx.constraintlayout.compose.e1_2
import androidx.constraintlayout.compose.h_2
import androidx.constraintlayout.compose.i_2
import androidx.constraintlayout.compose.l0_2
import androidx.constraintlayout.compose.l_2
import kotlin.jvm.internal.Lambda

internal class ConstrainEndLambda(
    private val anchor: i_2,
    private val target: l_2.c_2,
) : Lambda<Unit>(1), Function1<h_2, Unit> {
    /**
     * Links p1.F() to p1.x().l() with 8 dp, p1.H() to anchor.g() with 17 dp, and p1.t() to target
     * with no margin.
     */
    override fun invoke(p1: h_2) {
        e1_2.a_2.a(
            p1.F(),
            p1.x().l(),
            androidx.compose.ui.unit.h_2.m(8f),
            0f,
            4,
            null
        )
        l0_2.a_2.a(p1.H(), anchor.g(), androidx.compose.ui.unit.h_2.m(17f), 0f, 4, null)
        e1_2.a_2.a(
            p1.t(),
            target,
            0f,
            0f,
            6,
            null,
        )
    }
}
