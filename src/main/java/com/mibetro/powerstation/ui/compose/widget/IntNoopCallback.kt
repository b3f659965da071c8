/*
 * An (Int) -> Unit that ignores its argument and has no effect.
 */
package com.mibetro.powerstation.ui.compose.widget

object IntNoopCallback : (Int) -> Unit {
    override fun invoke(value: Int) = Unit
}
