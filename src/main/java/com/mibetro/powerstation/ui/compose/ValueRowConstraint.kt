/*
 * Centers a composable horizontally in the parent with a 40 dp inset on each side, and places its
 * top 84 dp below topRef's bottom.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ValueRowConstraint constructor(private val topRef: ConstrainedLayoutReference){

    fun applyConstraints(constrain: ConstrainScope) {
        constrain.apply {
            start.linkTo(parent.start, margin = 40.dp)
            end.linkTo(parent.end, margin = 40.dp)
            top.linkTo(topRef.bottom, margin = 84.dp)

        }
    }

}
