package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension
import kotlin.jvm.internal.Lambda

internal class ConstrainEndLambda(
    private val anchor: ConstrainedLayoutReference,
    private val target: ConstraintLayoutBaseScope.VerticalAnchor,
) : Lambda<Unit>(1), Function1<ConstrainScope, Unit> {
    /**
     * Links p1.start to p1.parent.start with 8 dp, p1.top to anchor.bottom with 17 dp, and p1.end
     * to target with no margin.
     */
    override fun invoke(p1: ConstrainScope) {
        p1.start.linkTo(p1.parent.start, 8.dp)
        p1.top.linkTo(anchor.bottom, 17.dp)
        p1.end.linkTo(target)
    }
}
