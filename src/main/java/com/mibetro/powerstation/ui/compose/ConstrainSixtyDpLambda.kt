/*
 * Constraint block that centers an element horizontally in its parent and places its top 60 dp
 * below the parent's top.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension
import kotlin.jvm.internal.Lambda

/**
 * It holds no state, so this single object can be reused for every element it constrains.
 */
internal object ConstrainSixtyDpLambda : Lambda<Unit>(1), Function1<ConstrainScope, Unit> {
    override fun invoke(p1: ConstrainScope) {
        p1.start.linkTo(p1.parent.start)
        p1.end.linkTo(p1.parent.end)
        // Differs from ConstrainDefaultLambda only by the 60 dp margin on the p1.top link.
        p1.top.linkTo(p1.parent.top, 60.dp)
    }
}
