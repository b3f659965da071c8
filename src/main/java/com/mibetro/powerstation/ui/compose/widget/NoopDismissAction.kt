/*
 * A () -> Unit that leaves any dismissal state unchanged when invoked.
 */
package com.mibetro.powerstation.ui.compose.widget

object NoopDismissAction : () -> Unit {

    override fun invoke() = Unit
}
