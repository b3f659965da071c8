package com.mibetro.powerstation.ui.compose

import androidx.compose.animation.core.b_2
import androidx.compose.animation.core.l_2
import androidx.compose.runtime.q1_2
import androidx.constraintlayout.compose.m_2
import androidx.constraintlayout.compose.t_2
import kotlinx.coroutines.channels.n_2

/**
 * Runs until the channel has no more elements and handles one constraint set per pass. A set equal
 * to the one the current direction selects causes no animation.
 */
suspend fun runConstraintAnimationLoop(
    channel: n_2<t_2>,
    direction: q1_2<Int>,
    progress: b_2,
    animationSpec: l_2,
    onAnimationFinished: (() -> Unit)?,
    startConstraintRef: q1_2<t_2>,
    endConstraintRef: q1_2<t_2>,
) {
    var constraint: t_2?
    var initialConstraint: t_2
    val iterator = channel.iterator()
    while (iterator.hasNext()) {
        initialConstraint = iterator.next()
        // A constraint set already waiting in the channel replaces the one just received.
        constraint = channel.tryReceive().getOrNull()
        if (constraint != null) {
            initialConstraint = constraint
        }
        // Direction 1 compares against startConstraintRef and any other value against
        // endConstraintRef. A duplicate skips the whole block.
        if (initialConstraint != if (direction.value == 1) m_2.m(startConstraintRef) else m_2.o(
                endConstraintRef
            )
        ) {
            // The new set is stored in the reference opposite the one just compared.
            if (direction.value == 1) {
                m_2.l(
                    endConstraintRef,
                    initialConstraint,
                )
            } else {
                m_2.n(
                    startConstraintRef,
                    initialConstraint,
                )
            }
            progress.i(
                direction.value.toFloat(),
                animationSpec,
            )
            // The direction flips between 1 and 0 only after progress.i returns, so the next pass
            // compares against the other reference.
            direction.value = if (direction.value == 1) 0 else 1
            // This runs once per animated change and never for a duplicate set.
            onAnimationFinished?.invoke()
        }

    }
}
