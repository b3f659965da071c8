package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension
import kotlin.jvm.internal.Lambda

internal object ConstrainMarginLambda : Lambda<Unit>(1), Function1<ConstrainScope, Unit> {
    /**
     * Same links as ConstrainDefaultLambda, with 20 dp on the start and end links and 142 dp on
     * p1.top.
     */
    override fun invoke(p1: ConstrainScope) {
        p1.start.linkTo(p1.parent.start, 20.dp)
        p1.end.linkTo(p1.parent.end, 20.dp)
        p1.top.linkTo(p1.parent.top, 142.dp)
    }
}
