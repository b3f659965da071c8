package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension
import kotlin.jvm.internal.Lambda

internal class ConstrainStartLambda(
    private val anchor: ConstrainedLayoutReference,
    private val target: ConstraintLayoutBaseScope.VerticalAnchor,
) : Lambda<Unit>(1), Function1<ConstrainScope, Unit> {
    override fun invoke(p1: ConstrainScope) {
        // Only this first link has a margin (6 dp); the p1.end link passes 0f.
        p1.start.linkTo(anchor.end, 6.dp)
        p1.centerVerticallyTo(anchor)
        p1.end.linkTo(target)
        // fillToConstraints: the width is the space between the two links.
        p1.width = Dimension.fillToConstraints
    }
}
