/*
 * Offers its stored constraint set to a channel without suspending; the trySend result is
 * discarded, so a refused set is lost.
 */
package com.mibetro.powerstation.ui.compose

import androidx.constraintlayout.compose.ConstraintSet
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.channels.Channel

class SendConstraintAction(
    private val channel: Channel<ConstraintSet>,
    private val constraint: ConstraintSet,
) :
    Lambda<Unit>(0),
    () -> Unit {
    override fun invoke() {
        channel.trySend(constraint)
    }
}
