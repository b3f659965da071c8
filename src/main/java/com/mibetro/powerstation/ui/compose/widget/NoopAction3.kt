/*
 * A () -> Unit whose call returns Unit immediately, with no effect.
 */
package com.mibetro.powerstation.ui.compose.widget

object NoopAction3 : () -> Unit {
    override fun invoke() = Unit
}
