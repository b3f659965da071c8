package com.mibetro.powerstation.ui.compose

import androidx.constraintlayout.compose.t_2
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.channels.n_2

class SendConstraintAction(
    private val channel: n_2<t_2>,
    private val constraint: t_2,
) :
    Lambda<Unit>(0),
    () -> Unit {
    /**
     * Each call sends the same constraint set, fixed at construction, to the channel.
     */
    override fun invoke() {
        channel.A(constraint)
    }
}
