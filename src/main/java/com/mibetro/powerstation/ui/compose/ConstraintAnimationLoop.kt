/*
 * Reads constraint sets from a channel and animates between two stored sets by driving progress
 * toward 1 or 0. When direction is 1 a new set goes into the end ref and progress animates to 1;
 * when it is 0 the set goes into the start ref and progress animates to 0. After each animation
 * the direction flips. The loop suspends during each animation, so sets sent meanwhile wait in the
 * channel.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSet
import kotlinx.coroutines.channels.Channel

suspend fun runConstraintAnimationLoop(
    channel: Channel<ConstraintSet>,
    direction: MutableState<Int>,
    progress: Animatable<Float, AnimationVector1D>,
    animationSpec: AnimationSpec<Float>,
    onAnimationFinished: (() -> Unit)?,
    startConstraintRef: MutableState<ConstraintSet>,
    endConstraintRef: MutableState<ConstraintSet>,
) {
    var constraint: ConstraintSet?
    var initialConstraint: ConstraintSet
    val iterator = channel.iterator()
    // hasNext suspends until a set arrives and returns false once the channel is closed, which
    // ends the loop.
    while (iterator.hasNext()) {
        initialConstraint = iterator.next()
        // A constraint set already waiting in the channel replaces the one just received.
        constraint = channel.tryReceive().getOrNull()
        if (constraint != null) {
            initialConstraint = constraint
        }
        // Compares against the set progress currently rests on (start when direction is 1, end
        // when 0); an equal set is dropped with no animation.
        if (initialConstraint != if (direction.value == 1) startConstraintRef.value else endConstraintRef.value
        ) {
            if (direction.value == 1) {
                endConstraintRef.value = initialConstraint
            } else {
                startConstraintRef.value = initialConstraint
            }
            progress.animateTo(direction.value.toFloat(), animationSpec)
            // Flips only after animateTo returns, so the next set is written to the other ref.
            direction.value = if (direction.value == 1) 0 else 1
            onAnimationFinished?.invoke()
        }

    }
}
