/*
 * Centers a composable horizontally on a target item and places its top 6 dp below the target's
 * bottom edge.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class IconLabelConstraint constructor(private val target: ConstrainedLayoutReference){

    fun applyConstraints(constrain: ConstrainScope) {
        constrain.apply {
            centerHorizontallyTo(target)
            // The margin only adds space below the target and never overlaps it.
            top.linkTo(target.bottom, margin = 6.dp)

        }
    }

}
