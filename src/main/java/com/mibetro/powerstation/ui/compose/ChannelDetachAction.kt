/*
 * When invoked, offers the stored constraint set to the channel with trySend, which returns at
 * once instead of suspending.
 */
package com.mibetro.powerstation.ui.compose

import androidx.constraintlayout.compose.ConstraintSet
import kotlinx.coroutines.channels.Channel

internal class ChannelDetachAction(
    private val channel: Channel<ConstraintSet>,
    private val constraintSet: ConstraintSet,
) : () -> Unit {
    override fun invoke() {
        channel.trySend(constraintSet)
    }
}
