package com.mibetro.powerstation.ui.compose

import androidx.constraintlayout.compose.d0_2
import androidx.constraintlayout.compose.e1_2
import androidx.constraintlayout.compose.h_2
import androidx.constraintlayout.compose.i_2
import androidx.constraintlayout.compose.l_2
import kotlin.jvm.internal.Lambda

internal class ConstrainStartLambda(
    private val anchor: i_2,
    private val target: l_2.c_2,
) : Lambda<Unit>(1), Function1<h_2, Unit> {
    override fun invoke(p1: h_2) {
        // Only this first link has a margin (6 dp); the p1.t() link passes 0f.
        e1_2.a_2.a(p1.F(), anchor.i(), androidx.compose.ui.unit.h_2.m(6f), 0f, 4, null)
        h_2.j(p1, anchor, 0f, 2, null)
        e1_2.a_2.a(p1.t(), target, 0f, 0f, 6, null)
        p1.l0(d0_2.a_5.a())
    }
}
