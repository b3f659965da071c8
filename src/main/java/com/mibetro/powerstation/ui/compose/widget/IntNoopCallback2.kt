/*
 * An (Int) -> Unit whose call discards the value and returns Unit.
 */
package com.mibetro.powerstation.ui.compose.widget

object IntNoopCallback2 : (Int) -> Unit {
    override fun invoke(value: Int) = Unit
}
