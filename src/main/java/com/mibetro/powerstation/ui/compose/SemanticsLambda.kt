package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.semantics.a0_2
import androidx.constraintlayout.compose.c1_2
import androidx.constraintlayout.compose.x0_2
import kotlin.jvm.internal.Lambda

class SemanticsLambda(private val tag: x0_2) : Lambda<Unit>(1), Function1<a0_2, Unit> {
    /**
     * Hands the receiver and the stored tag to c1_2.l.
     */
    override fun invoke(semantics: a0_2) {
        c1_2.l(semantics, tag)
    }
}
