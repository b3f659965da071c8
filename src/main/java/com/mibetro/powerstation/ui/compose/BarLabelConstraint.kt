/*
 * Places a composable between two vertical anchors and spans it vertically from the bottom of
 * topRef to the parent's bottom, inside a ConstraintLayout constrain block.
 */
package com.mibetro.powerstation.ui.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor

class BarLabelConstraint constructor(private val startAnchor: VerticalAnchor, private val endAnchor: VerticalAnchor, private val topRef: ConstrainedLayoutReference){

    fun applyConstraints(constrain: ConstrainScope) {
        constrain.apply {
            start.linkTo(startAnchor)
            end.linkTo(endAnchor)
            // With top and bottom both linked, a wrap-content item is centered between topRef and
            // the parent bottom.
            top.linkTo(topRef.bottom)
            bottom.linkTo(parent.bottom)

        }
    }

}
