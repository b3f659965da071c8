/*
 * A () -> Unit callback that returns Unit without touching any state.
 */
package com.mibetro.powerstation.ui.compose.widget

object NoopCallback : () -> Unit {
    override fun invoke() = Unit
}
