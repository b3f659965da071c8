/*
 * Centers a composable vertically on a target item and places it horizontally between two vertical
 * anchors, all inside a ConstraintLayout constrain block.
 */
package com.mibetro.powerstation.ui.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor

class ChartLabelConstraint constructor(private val target: ConstrainedLayoutReference, private val startAnchor: VerticalAnchor, private val endAnchor: VerticalAnchor){

    fun applyConstraints(constrain: ConstrainScope) {
        constrain.apply {
            centerVerticallyTo(target)
            // With start and end both linked, a wrap-content item is centered between the two
            // anchors.
            start.linkTo(startAnchor)
            end.linkTo(endAnchor)
        }
    }

}
