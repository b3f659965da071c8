/*
 * Constraint block that pins an element to its parent's bottom edge, centered horizontally between
 * the parent's start and end.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension
import kotlin.jvm.internal.Lambda

internal object ConstrainTopBottomLambda : Lambda<Unit>(1), Function1<ConstrainScope, Unit> {
    /**
     * Same as ConstrainDefaultLambda, except the third link is p1.bottom to p1.parent.bottom.
     */
    override fun invoke(p1: ConstrainScope) {
        p1.start.linkTo(p1.parent.start)
        p1.end.linkTo(p1.parent.end)
        // There is no top link, so this zero-margin bottom link alone sets the vertical position,
        // flush with the parent's bottom.
        p1.bottom.linkTo(p1.parent.bottom)
    }
}
