/*
 * A no-argument function object that performs no work when called.
 */
package com.mibetro.powerstation.ui.compose.widget

object NoopAction4 : () -> Unit {
    override fun invoke() = Unit
}
