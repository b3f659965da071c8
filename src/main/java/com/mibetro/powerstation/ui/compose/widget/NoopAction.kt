/*
 * A () -> Unit whose invocation does nothing and returns Unit.
 */
package com.mibetro.powerstation.ui.compose.widget

object NoopAction : () -> Unit {
    override fun invoke() = Unit
}
