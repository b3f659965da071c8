/*
 * Places a composable 16 dp from the parent's start and 10 dp below its top, inside a constrain
 * block.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

object SectionHeaderConstraint {

    fun applyConstraints(constrain: ConstrainScope) {
        constrain.apply {
            start.linkTo(parent.start, margin = 16.dp)
            top.linkTo(parent.top, margin = 10.dp)

        }
    }

}
